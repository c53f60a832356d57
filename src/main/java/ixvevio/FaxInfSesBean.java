/*
 * Manages a multi-tenant fax module over the ts_fax table and its helper tables, covering paged
 * inbox and outbox lists, storing new faxes, copying attachments into a per-tenant send directory,
 * auditing, receiving and polling send status. The tenant option FAXCOMP picks the back end. "T"
 * works through the tables ts_faxforsend and ts_faxforrece, "G" through an external fax database
 * reached by FaxBean, "C" through list and control files exchanged with CofaxSesBean, and any
 * other value through an AbstrFaxInterface from faxImplFactory. Most public methods map an empty
 * tenant to "DBA" when the system is offline, borrow a pooled connection, return it in finally and
 * rethrow failures as EJBException. Received faxes become one ts_fax row per user mapped in
 * ts_faxusr, or one row for "Admin", and faxes from known customers also get a tracking row
 * through addfaxtrk.
 */
package ixvevio;

import cofax.CofaxSesBean;
import cofax.ExtRactFax;
import cofax.ExtRactFaxImpl;
import cofax.FaxParam;
import cofax.FaxParamImpl;
import cofax.ReceiveFax;
import cofax.ReceiveFaxListImpl;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.fax.AbstrFaxInterface;
import common.fax.Fax99Bean;
import common.fax.FaxBean;
import common.fax.MyFaxBean;
import common.log.Logger;
import common.utils.Utils;

import enterbean.EntAsp;
import enterbean.EntSys;
import enterbean.RandomGUID;

import enterepknl.MsgSesEJBBean;
import enterepknl.OptSesEJBBean;

import enterepusr.EntUsrSesBean;

import gesman.GesManSesBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.EJBException;

public class FaxInfSesBean{

	private static final long serialVersionUID = 4072070211089818697L;
	/**
	 * One logger shared by all instances; error paths write the method name and message to it
	 * before rethrowing.
	 */
	static Logger log = new Logger();
    /**
     * Pooled connections come from here by pool name and tenant, and every method hands its
     * connection back in a finally block so a failed query does not leak it.
     */
    DBConnectionManager manager = DBConnectionManager.getInstance();
	/**
	 * Shared by every send, receive and status poll on this instance. setImplement replaces its
	 * back end, so the implementation chosen by one call stays in place until the next call sets
	 * it again.
	 */
	FaxBean faxBean=new FaxBean();
	/**
	 * Passed to every log entry and setService call; nothing in this class assigns it after this
	 * empty initial value.
	 */
	String strCommonIP = "";
	String strCommonUser = "";
	/**
	 * Only setAudPassByFax (lazily) and faxMsg (each call) use this field; the other methods
	 * declare a local of the same name that hides it.
	 */
	OptSesEJBBean optSesEJB = null;
	MsgSesEJBBean msgSesEJB = null;
	/**
	 * Read once in the constructor; faxMsg uses it to choose between the "execute dbo." and "{call
	 * DBA.}" forms of the same stored procedure.
	 */
	String strDbname = "";
	/**
	 * Root for every attachment path: files live under filpath + "Entsoft/enterdoc.war", then
	 * "/tenant" when online, then "/EnterFax/send/<fax id>/".
	 */
	private final static String filpath = EntAsp.getEntsoftPath("");

	public FaxInfSesBean() {
		strDbname = EntSys.getDbname();
	}

	public void replaceWithRealBusinessMethod() throws EJBException {

	}
	//获取由系统发出的传真
	public Hashtable getSndFaxLstAll(String tenantID, String userID,int pageCount,int pageIndex){
		// Returns one page of outgoing faxes. Under "getFaxLstAll" is a flat Vector of 15 entries
		// per fax, 14 columns plus a status label worked out here; under "rowCount" is the total
		// row count as a String. How the label is worked out depends on FAXCOMP.
		int rowCount=0;
		Hashtable map = new Hashtable();
		Vector v = new Vector();
		Connection connectionCommon = null;
		// In offline mode a missing tenant means the single built-in schema "DBA", so options and
		// connections still resolve.
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			OptSesEJBBean optSesEJB = new OptSesEJBBean();
			String auto_faxadd = optSesEJB.getOptVal(tenantID,"AUTOSETFAXADD");
			String faxcomp = optSesEJB.getOptVal(tenantID, "FAXCOMP");
			// A tenant without a FAXCOMP setting is treated as the table-driven "T" platform,
			// which takes the per-number send-flag branch below.
			if(faxcomp==null){
				faxcomp="T";
			}
			connectionCommon = manager.getConnection("enter", tenantID);
			// The cursor must be scrollable because the code jumps to the last row to count and
			// then repositions; a forward-only result set would fail at rs.last().
			CallableStatement cs = connectionCommon.prepareCall("{call DBA.entsp_tsfax_findAllSndEx(?,?)}", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			cs.setString(1, userID);
			cs.setString(2, auto_faxadd);
			ResultSet rs = cs.executeQuery();
			// Counting by cursor position: with 47 matching rows, last() lands on row 47, so
			// rowCount is 47, and beforeFirst() rewinds for the page read.
			rs.last();
			rowCount = rs.getRow();
			rs.beforeFirst();
			// absolute(n) parks the cursor on the last row of the previous page so the first
			// next() returns the first row of this page. With pageCount 10 and pageIndex 3 the
			// cursor sits on row 20 and rows 21 to 30 are read. Page 1 stays before the first row.
			if (pageIndex != 1){
				rs.absolute(pageCount * (pageIndex - 1));
			}
			String staflg = "";
			// Stops after pageCount rows or at the end of the result, so the last page may be
			// short.
			for (int count = 0; rs.next() && (count < pageCount); count++) {
				// Reset per fax so a label never carries over from the previous row.
				staflg = "";
				int c_id=rs.getInt("c_id");
				if(faxcomp.equals("T")){
					// On "T" each fax can have several rows of c_sendflag, and these rows are
					// combined into one label. The first row sets it ("Y" sent, "F" failed, "N"
					// waiting). Any other value leaves the label empty.
					CallableStatement cs1 = connectionCommon.prepareCall("{call DBA.entsp_tsfaxforsend_fndfaxsndflg(?)}", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
					cs1.setInt(1, c_id);
					ResultSet rs1 = cs1.executeQuery();
					if (rs1.next()) {
						if(rs1.getString("c_sendflag").equals("Y")){
							staflg="已成功发送";
						}else if(rs1.getString("c_sendflag").equals("F")){
							staflg="发送失败";
						}else if(rs1.getString("c_sendflag").equals("N")){
							staflg="等待发送";
						}
					}
					// Later rows can only move the label to "partly sent". A sent label followed
					// by an "N" or "F" row, or a failed label followed by a "Y" row, switches and
					// stops at once. A waiting label switches on a "Y" or "F" row. Flags Y,Y,F
					// give "partly sent" at the third row; flags Y,Y stay "sent".
					while (rs1.next()) {
						if(staflg.equals("已成功发送")&&(rs1.getString("c_sendflag").equals("N")||rs1.getString("c_sendflag").equals("F"))){
							staflg="部分发送成功";
							break;
						}else if(staflg.equals("发送失败")&&rs1.getString("c_sendflag").equals("Y")){
							staflg="部分发送成功";
							break;
						}else if(staflg.equals("等待发送")){
							if(rs1.getString("c_sendflag").equals("Y")){
								staflg="部分发送成功";
							}
							if(rs1.getString("c_sendflag").equals("F")){
								staflg="部分发送成功";
							}
						}
					}
					rs1.close();
					cs1.close();
				}else{
					// Other platforms keep one status in ts_fax itself. The audit flag gives
					// "awaiting audit" (N) or "returned" (B), and a send status from 0 to 5 then
					// overrides it. audflg N with an empty status stays "awaiting audit"; audflg N
					// with status "0" becomes "waiting to send".
					String status = "";
					String audflg = "";
					CallableStatement call = connectionCommon.prepareCall("{call DBA.entsp_tsfax_findOne(?)}");
					call.setInt(1, c_id);
					ResultSet rscall = call.executeQuery();
					while (rscall.next()) {
						// Columns are read by position (14 is the audit flag, 20 the send status),
						// so this depends on the column order the procedure returns. With several
						// rows, the last one wins.
						audflg = rscall.getString(14)==null?"":rscall.getString(14).toString().trim();
						status = rscall.getString(20)==null?"":rscall.getString(20).toString().trim();
					}
					rscall.close();
					call.close();
					if(audflg.equals("N")){
						staflg="等待审核";
					}else if(audflg.equals("B")){
						staflg="审核退回";
					}
					// The codes 2, 3 and 5 are the same ones faxMsg writes into c_sendstatus for
					// failed, sent and cancelled "G" faxes. Any other code it copies unchanged, so
					// "1" shows here as "sending".
					if(status.equals("0")){
						staflg="等待发送";
					}else if(status.equals("1")){
						staflg="正在发送";
					}else if(status.equals("2")){
						staflg="发送失败";
					}else if(status.equals("3")){
						staflg="发送成功";
					}else if(status.equals("4")){
						staflg="传真已提交";
					}else if(status.equals("5")){
						staflg="传真被取消";
					}
				}
				// Callers read the flat Vector in fixed 15-entry strides, so the order of these
				// adds and the trailing status label must not change.
				v.add(rs.getString("c_user"));
				v.add(rs.getString("c_faxadd"));
				v.add(rs.getString("c_folder"));
				v.add(rs.getString("c_id"));
				v.add(rs.getString("c_from"));
				v.add(rs.getString("c_copycc"));
				v.add(rs.getString("c_subject"));
				v.add(rs.getString("c_body"));
				v.add(rs.getString("c_filenam"));
				v.add(rs.getString("c_size"));
				v.add(rs.getString("c_secretflg"));
				v.add(rs.getString("c_senddate"));
				v.add(rs.getString("c_readflg"));
				v.add(rs.getString("c_audflg"));
				v.add(staflg);
			}
			rs.close();
			cs.close();
		} catch (Exception ex) {
	        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getFaxLstAll", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter", connectionCommon);
			} catch (Exception ex) {
		        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getFaxLstAll", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		// Other list methods use the same two keys, so one page renderer can show all of them.
		map.put("getFaxLstAll", v);
		map.put("rowCount", String.valueOf(rowCount));
		return map;
	}

	//获取由其他个人发出的传真
	public Hashtable getFaxLstAll(String tenantID, String userID,int pageCount,int pageIndex) {
		// Same paging and 15-entry layout as getSndFaxLstAll, but over entsp_tsfax_findAllEx, and
		// the label always comes from c_sendflag together with c_dealflag, whatever FAXCOMP is set
		// to.
		int rowCount = 0;
		Hashtable map = new Hashtable();
		Vector v = new Vector();
		Connection connectionCommon = null;
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			OptSesEJBBean optSesEJB = new OptSesEJBBean();
			String auto_faxadd = optSesEJB.getOptVal(tenantID,"AUTOSETFAXADD");
			connectionCommon = manager.getConnection("enter", tenantID);

			CallableStatement cs = connectionCommon.prepareCall("{call DBA.entsp_tsfax_findAllEx(?,?)}", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			cs.setString(1, userID);
			cs.setString(2, auto_faxadd);
			ResultSet rs = cs.executeQuery();
			rs.last();
			rowCount = rs.getRow();
			rs.beforeFirst();
			if (pageIndex != 1){
				rs.absolute(pageCount * (pageIndex - 1));
			}

			int count = 0;
			while (rs.next() && (count < pageCount)) {

				// This cursor only moves forward, so it uses a different scroll type from the
				// outer one, which has to jump.
				CallableStatement cs1 = connectionCommon.prepareCall("{call DBA.entsp_tsfaxforsend_fndfaxsndflg(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				cs1.setInt(1, rs.getInt("c_id"));
				ResultSet rs1 = cs1.executeQuery();
				String staflg ="";
				// First row only: "Y" means sent. "N" means failed once c_dealflag is "Y" and
				// waiting while it is "N". Any other pair leaves the label empty.
				if (rs1.next()) {
					if(rs1.getString("c_sendflag").equals("Y")){//无论何个号码成功
						staflg="已成功发送";
					}else if(rs1.getString("c_sendflag").equals("N")&&rs1.getString("c_dealflag").equals("Y")){//无论何个号码失败
						staflg="发送失败";
					}else if(rs1.getString("c_sendflag").equals("N")&&rs1.getString("c_dealflag").equals("N")){//无论何个号码正在发送
						staflg="等待发送";
					}
				}
				// A sent label turns into failed or waiting if a later row is failed or waiting;
				// any other label turns into failed on a failed row. Trace Y, then N/N, then N/Y:
				// sent, waiting, failed, so the last failed row sets the result.
				while (rs1.next()) {
					if(staflg.equals("已成功发送")){
						if(rs1.getString("c_sendflag").equals("N")&&rs1.getString("c_dealflag").equals("Y")){//无论何个号码失败
							staflg="发送失败";
						}else if(rs1.getString("c_sendflag").equals("N")&&rs1.getString("c_dealflag").equals("N")){//无论何个号码正在发送
							staflg="等待发送";
						}
					}else{
						if(rs1.getString("c_sendflag").equals("N")&&rs1.getString("c_dealflag").equals("Y")){
							staflg="发送失败";
						}
					}
				}
				rs1.close();
				cs1.close();
				v.add(rs.getString("c_user"));
				v.add(rs.getString("c_faxadd"));
				v.add(rs.getString("c_folder"));
				v.add(rs.getString("c_id"));
				v.add(rs.getString("c_from"));
				v.add(rs.getString("c_copycc"));
				v.add(rs.getString("c_subject"));
				v.add(rs.getString("c_body"));
				v.add(rs.getString("c_filenam"));
				v.add(rs.getString("c_size"));
				v.add(rs.getString("c_secretflg"));
				v.add(rs.getString("c_senddate"));
				v.add(rs.getString("c_readflg"));
				v.add(rs.getString("c_audflg"));
				v.add(staflg);
				// The page counter is kept by hand, unlike the for-loop in getSndFaxLstAll, but
				// stops at pageCount the same way.
				count++;
			}
			rs.close();
			cs.close();
		} catch (Exception ex) {
	        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getFaxLstAll", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter", connectionCommon);
			} catch (Exception ex) {
		        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getFaxLstAll", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		map.put("getFaxLstAll", v);
		map.put("rowCount", String.valueOf(rowCount));
		return map;
	}
	/**
	 *
	 * @param userID 所有的帐户用;隔开
	 * @param state  如果为sys则为传真号码把从系统得到。如果为dpt则把传真号码从部门中得到
	 */

	public HashMap getFaxLstByUsrID(String tenantID, String userID,
			String inFolder,String state,int pageCount,int pageIndex) {
		// Builds a ts_fax query from a folder, a semicolon-separated user list and a
		// semicolon-separated list of own fax numbers. It pages in Java by walking every matching
		// row. rowCount is therefore the full match count, and each fax on the page adds 18
		// entries.
		HashMap map = new HashMap();
		Vector v = new Vector();
		Connection connectionCommon = null;
		int count=0;
		String sql = "";
		String tmpstrSql="";
		String tmpstrSql1="";
		ArrayList params = new ArrayList();
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			OptSesEJBBean optSesEJB = new OptSesEJBBean();
			EntUsrSesBean entUsrSes=new EntUsrSesBean();
			String auto_faxadd="";
			// "sys" takes the tenant's own fax numbers from options and "dpt" takes the
			// department's fax numbers. Any other state leaves the list empty, so no fax-number
			// filter is added.
			if(state.equals("sys")){
				auto_faxadd = optSesEJB.getOptVal(tenantID,"AUTOSETFAXADD");
			}else if(state.equals("dpt")){
				auto_faxadd=entUsrSes.getDptEmlOrFax(tenantID,userID,"fax");
			}
			connectionCommon = manager.getConnection("enter", tenantID);
			// An empty userID selects every non-deleted fax with no folder or user filter and no
			// bind parameters.
			if (!userID.equals("")) {
               // The trash folder name lists only rows with c_delflg '1', the value delOneFax
               // writes when a fax is binned; it ignores folder, user and fax-number filters.
               if(!userID.equals("垃圾箱")){
            	   // "(c_folder = ? or ?='')" lets an empty inFolder match every folder, which is
            	   // why the same value is bound twice.
            	   sql="select * from ts_fax where c_delflg <> '1'  and  (c_folder = ? or ?='' ) ";
            	   params.add(inFolder);
            	   params.add(inFolder);
					int j=0;
					// Each non-empty user adds one OR-joined placeholder. "u1;u2" gives " c_user =
					// ? or c_user = ? " with parameters u1 and u2, and StringTokenizer already
					// skips empty pieces such as the gap in "u1;;u2".
					StringTokenizer st = new StringTokenizer(userID, ";");
					while(st.hasMoreTokens()){
						String tmpuserid=st.nextToken();
						if(!tmpuserid.equals("")){
							if(j==0){
								tmpstrSql+=" c_user =  ? ";
							}else{
								tmpstrSql += " or c_user =  ? ";
							}
							params.add(tmpuserid);
							j++;
						}
					}
					if(!tmpstrSql.equals("")){
						sql+=" and  ( "+tmpstrSql+" ) ";
					}
					int k=0;
					// Fax numbers build a second OR group that is ANDed with the user group, so a
					// row must match one listed user and one listed fax number.
					StringTokenizer stfaxadd = new StringTokenizer(auto_faxadd, ";");
					while(stfaxadd.hasMoreTokens()){
						String tmpfaxadd=stfaxadd.nextToken();
						if(!tmpfaxadd.equals("")){
							if(k==0){
								tmpstrSql1+=" c_faxadd =  ? ";
							}else{
								tmpstrSql1 += " or c_faxadd =  ? ";
							}
							params.add(tmpfaxadd);
							k++;
						}
					}
					if(!tmpstrSql1.equals("")){
						sql+=" and  ( "+tmpstrSql1+" ) ";
					}
					sql+=" order by c_senddate desc ";
               }else{
            	   sql="select * from ts_fax where c_delflg = '1' order by c_senddate desc";
               }
			}else{
				sql="select * from ts_fax where c_delflg <> '1' order by c_senddate desc";
			}
			PreparedStatement cs = connectionCommon .prepareStatement(sql);
			// Parameters are bound in the order they were added (folder twice, then users, then
			// fax numbers), which matches the order of the placeholders in the SQL.
			for(int p=0;p<params.size();p++){
				cs.setString(p+1, (String)params.get(p));
			}
			ResultSet rs = cs.executeQuery();
			while (rs.next()) {
				// Keeps only the rows whose zero-based index is in [pageCount*(pageIndex-1),
				// pageCount*pageIndex). With pageCount 20 and pageIndex 2 these are rows 20 to 39,
				// and every row is still counted.
				if( (count>=pageCount*(pageIndex-1)) && (count<pageCount*pageIndex) ){
					v.add(rs.getString("c_user"));
					v.add(rs.getString("c_faxadd"));
					v.add(rs.getString("c_folder"));
					v.add(rs.getString("c_id"));
					v.add(rs.getString("c_from"));
					v.add(rs.getString("c_copycc"));
					v.add(rs.getString("c_subject"));
					v.add(rs.getString("c_body"));
					v.add(rs.getString("c_filenam"));
					v.add(rs.getString("c_size"));
					v.add(rs.getString("c_secretflg"));
					v.add(rs.getString("c_senddate"));
					v.add(rs.getString("c_readflg"));
					v.add(rs.getString("c_audflg"));
					v.add(rs.getString("c_bodytold"));
					v.add(rs.getString("c_wrkflwnum"));
					v.add(rs.getString("c_curbnsnum"));
					v.add(rs.getString("c_innnam"));
				}
				count++;
			}
			rs.close();
			cs.close();
		} catch (Exception ex) {
	        // The log records the generated SQL rather than the exception message, so the query
	        // that failed can be seen.
	        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getFaxLstByUsrID", sql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+tenantID, connectionCommon);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
		map.put("getFaxLstAll", v);
		map.put("rowCount", String.valueOf(count));
		return map;
	}
	/**
	 * Returns alternating entries (fax number, then user id) for the number-to-user mappings that
	 * match the tenant's own fax numbers, so callers read it in pairs.
	 */
	public Collection getFaxLst(String tenantID) {
		Connection connection = null;
		Vector vctMail = new Vector();
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			OptSesEJBBean optSesEJB = new OptSesEJBBean();
			String auto_faxadd = optSesEJB.getOptVal(tenantID,"AUTOSETFAXADD");
			connection = manager.getConnection("enter", tenantID);
			CallableStatement call = connection
					.prepareCall("{call DBA.entsp_tsfax_findAllFax(?)}");
			call.setString(1,auto_faxadd);
			ResultSet rs = call.executeQuery();
			while (rs.next()) {
				vctMail.add(rs.getString(1));//传真号码
				vctMail.add(rs.getString(2));//userid
			}
			rs.close();
			call.close();
		} catch (Exception ex) {
	        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getFaxLst", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connection != null)
					manager.freeConnection("enter", connection);
			} catch (Exception ex) {
		        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getFaxLst", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		return vctMail;
	}
	/**
	 * Rewrites one user's fax-number mapping. All existing entries for optid are deleted first,
	 * then each number is added back and existing ts_fax rows for it are updated through
	 * entsp_tsfaxusr_addbyfax and entsp_tsfax_updbyUsr. An empty array just clears the mapping.
	 */
	public void setFaxusr(String tenantID, String faxlst[], String optid) {
		Connection connection = null;
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {

			connection = manager.getConnection("enter", tenantID);

			CallableStatement callformail = null;
			CallableStatement call = connection.prepareCall("{call DBA.entsp_tsfaxusr_delbyUsr(?)}");
			call.setString(1, optid);
			call.executeUpdate();
			call.close();

			for (int i = 0; i < faxlst.length; i++) {
				call = connection.prepareCall("{call DBA.entsp_tsfaxusr_addbyfax(?,?,?)}");
				call.setString(1, faxlst[i]);
				call.setString(2, "");
				call.setString(3, optid);
				call.executeUpdate();
				call.close();
				callformail = connection.prepareCall("{call DBA.entsp_tsfax_updbyUsr(?,?)}");
				callformail.setString(1, optid);
				callformail.setString(2, faxlst[i]);
				callformail.executeUpdate();
				callformail.close();
			}
		} catch (Exception ex) {
	        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "setFaxusr", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connection != null)
					manager.freeConnection("enter", connection);
			} catch (Exception ex) {
		        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "setFaxusr", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}

	}
	// 获取已接收的传真
	public Hashtable getRecFaxLstAll(String tenantID, String userID,int pageCount,int pageIndex) {
		// Same scroll-cursor paging and 15-entry layout as the send lists, but the status entry is
		// always the constant "received" label.
		int rowCount = 0;
		Hashtable map = new Hashtable();
		Vector v = new Vector();
		Connection connectionCommon = null;
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			connectionCommon = manager.getConnection("enter", tenantID);
			CallableStatement cs = connectionCommon.prepareCall("{call DBA.entsp_tsfax_findAllRecEx(?)}", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			cs.setString(1, userID);
			ResultSet rs = cs.executeQuery();
			rs.last();
			rowCount = rs.getRow();
			rs.beforeFirst();
			if (pageIndex != 1){
				rs.absolute(pageCount * (pageIndex - 1));
			}
			int count = 0;
			while (rs.next() && (count < pageCount)) {
				v.add(rs.getString("c_user"));
				v.add(rs.getString("c_faxadd"));
				v.add(rs.getString("c_folder"));
				v.add(rs.getString("c_id"));
				v.add(rs.getString("c_from"));
				v.add(rs.getString("c_copycc"));
				v.add(rs.getString("c_subject"));
				v.add(rs.getString("c_body"));
				v.add(rs.getString("c_filenam"));
				v.add(rs.getString("c_size"));
				v.add(rs.getString("c_secretflg"));
				v.add(rs.getString("c_senddate"));
				v.add(rs.getString("c_readflg"));
				v.add(rs.getString("c_audflg"));
				v.add("已接收");
				count++;
			}
			rs.close();
			cs.close();
		} catch (Exception ex) {
	        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getRecFaxLstAll", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter", connectionCommon);
			} catch (Exception ex) {
		        log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getRecFaxLstAll", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		map.put("getFaxLstAll", v);
		map.put("rowCount", String.valueOf(rowCount));
		return map;
	}
	/**
	 * Stores an outgoing fax through addOneFax and then dispatches its attachments by FAXCOMP. "C"
	 * copies the files with underscores instead of spaces, "G" and the other external platforms
	 * copy and send at once through FaxBean, and "T" queues one ts_faxforsend row per file. It
	 * returns the new fax id as a String.
	 */
	public String addOneFaxEx(String tenantID, String cuser, String faxadd,
			String folder, String cfrom, String copycc, String subject,
			String body, String filenam,
			int csize, String secretflg, Timestamp senddate, String audflg,
			String bodytold, String wrkflwnum, String curbnsnum, String innnam,String fildir,String trkfolder) {
		OptSesEJBBean optSesEJB = null;Connection connectionCommon = null;
		String pathid="";
		String tenantID_path="";
		// The sender number is kept in two forms: dashes are stripped for storage and most
		// platforms, while "G" gets the original. For example "010-1234-5678" is stored as
		// "01012345678".
		String faxCfrom = cfrom;
		cfrom = cfrom.replaceAll("-", "");
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		// Only online mode adds a tenant folder, so tenant "T1" writes under
		// ".../enterdoc.war/T1/EnterFax/send/<id>/", while offline mode writes directly under
		// ".../enterdoc.war/EnterFax/send/<id>/".
		if (!EntSys.getSysOnline()){
			tenantID_path="";
		}else{
			tenantID_path="/"+tenantID;
		}
		try {
			optSesEJB = new OptSesEJBBean(); optSesEJB.setService(tenantID, strCommonIP, strCommonUser);
			String faxcomp = optSesEJB.getOptVal(tenantID, "FAXCOMP");
			if(faxcomp==null){
				faxcomp="T";
			}
			connectionCommon = manager.getConnection("enter", tenantID);
			int int_id=0;
			// For "C" the stored file names get underscores for spaces so they match the copied
			// file names; "my fax.tif" is stored and copied as "my_fax.tif".
			if(faxcomp.equals("C")){
				int_id = addOneFax(tenantID, cuser, faxadd, folder, cfrom,
						copycc, subject, body, filenam.replaceAll(" ", "_"), String.valueOf(csize),
						secretflg, senddate, audflg, bodytold, wrkflwnum,
						curbnsnum, innnam,"2","0","",trkfolder);
			}else{
				int_id = addOneFax(tenantID, cuser, faxadd, folder, cfrom,
						copycc, subject, body, filenam, String.valueOf(csize),
						secretflg, senddate, audflg, bodytold, wrkflwnum,
						curbnsnum, innnam,"2","0","",trkfolder);
			}
			if(!faxcomp.equals("T")){
				if(faxcomp.equals("C")){
					File theFile = new File(filpath+"Entsoft/enterdoc.war"+tenantID_path+"/EnterFax/send/"+int_id+"/");
					if (!theFile.exists()){
						theFile.mkdirs();
					}

					// filenam is a semicolon list and fildir is joined by plain concatenation, so
					// fildir must already end with a path separator. Missing source files are
					// skipped quietly by copyfile.
					StringTokenizer st= new StringTokenizer(filenam,";");
					while(st.hasMoreTokens()){
						String strCur=st.nextToken();
						copyfile(fildir+strCur,filpath+"Entsoft/enterdoc.war"+tenantID_path+"/EnterFax/send/"+int_id+"/"+strCur.replaceAll(" ", "_"),true);
					}
				} else{
					String SystemNam="";
					// The first ts_sysreg registration number, or an empty string, goes to the fax
					// platform as the system name.
					String sql="select c_regnum  from ts_sysreg ";
					Statement cs111 =connectionCommon.createStatement();
					ResultSet resset=cs111.executeQuery(sql);
					if (resset.next()) {
						if(resset.getString("c_regnum")==null){
							SystemNam="";
						}else{
						   SystemNam = resset.getString("c_regnum").toString().trim();
						}
					}
					resset.close();
					cs111.close();

					String strgesnam="";
					// The second entry of GetGesInfoByFax is the customer name, which the platform
					// receives together with the fax.
					Vector vtr=GetGesInfoByFax(tenantID,cfrom);
					if(vtr.size()>0){
						strgesnam=vtr.get(1).toString().trim();
					}
					File theFile = new File(filpath+"Entsoft/enterdoc.war"+tenantID_path+"/EnterFax/send/"+int_id+"/");
					if (!theFile.exists()){
						theFile.mkdirs();
					}
					StringTokenizer st= new StringTokenizer(filenam,";");
					while(st.hasMoreTokens()){
						String strCur=st.nextToken();
						copyfile(fildir+strCur,filpath+"Entsoft/enterdoc.war"+tenantID_path+"/EnterFax/send/"+int_id+"/"+strCur,true);
					}
					// "G" hands over the fax id and the still-dashed sender number; other
					// platforms first get their implementation from faxImplFactory and then send
					// directly.
					if(faxcomp.equals("G")){
						System.out.println("3GFAX平台");
						faxBean.addOneFAX(tenantID, String.valueOf(int_id), subject,
								SystemNam, strgesnam, faxCfrom, null, cuser,
								filenam, "fSend", "N", "", "", "", "");
					}else{
						faxBean.setImplement(faxImplFactory(faxcomp));
						faxBean.sendOneFAX(tenantID, String.valueOf(int_id),SystemNam, strgesnam, cfrom, null,cuser, filenam,faxadd,"","","");
					}
				}
			}else{
				// The table-driven platform sends nothing here. It queues a row per file, and
				// faxMsg later reports results from those rows.
				addOneSendFax(tenantID,int_id,cfrom,filenam,fildir);
			}
			pathid=Integer.toString(int_id);
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		}finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+tenantID, connectionCommon);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
		return pathid;
	}

	/**
	 * Like addOneFaxEx but without sending. Files are moved into the send directory (or queued for
	 * "T"), and the user's fax auditor gets a message. The fax is only sent when setAudPassByFax
	 * records approval.
	 */
	public String addOneFaxExAud(String tenantID, String cuser, String faxadd,
			String folder, String cfrom, String copycc, String subject,
			String body, String filenam,
			int csize, String secretflg, Timestamp senddate, String audflg,
			String bodytold, String wrkflwnum, String curbnsnum, String innnam,String fildir,String trkfolder) {
		OptSesEJBBean optSesEJB = null;MsgSesEJBBean msgSesEJB = null;
		Connection connectionCommon = null;
		String pathid="";
		String tenantIDPath = "";
		// In offline mode the tenant path is empty; online it is "/" plus the tenant.
		if (!EntSys.getSysOnline()){
			if (tenantID == null || tenantID.equals("")){
				tenantID = "DBA";
			}
			if (tenantID.equals("DBA") || tenantID.equals("")){
				tenantIDPath = "";
			}
		}else{
			tenantIDPath = "/" + tenantID;
		}
		try {
			optSesEJB = new OptSesEJBBean();
			optSesEJB.setService(tenantID, strCommonIP, strCommonUser);
			msgSesEJB = new MsgSesEJBBean();
			msgSesEJB.setService(tenantID, strCommonIP, strCommonUser);
			String faxcomp = optSesEJB.getOptVal(tenantID, "FAXCOMP");
			if(faxcomp==null){
				faxcomp="T";
			}
			connectionCommon = manager.getConnection("enter", tenantID);
			String faxCfrom = cfrom;
			cfrom = cfrom.replaceAll("-", "");
			int int_id=0;
			if(faxcomp.equals("C")){
				int_id = addOneFax(tenantID, cuser, faxadd, folder, cfrom,
						copycc, subject, body, filenam.replaceAll(" ", "_"), String.valueOf(csize),
						secretflg, senddate, audflg, bodytold, wrkflwnum,
						curbnsnum, innnam,"2","0","",trkfolder);
			}else{
				// Platforms other than "C" store the sender with its dashes. setAudPassByFax sends
				// that stored value and only afterwards strips the dashes in ts_fax.
				int_id = addOneFax(tenantID, cuser, faxadd, folder, faxCfrom,
						copycc, subject, body, filenam, String.valueOf(csize),
						secretflg, senddate, audflg, bodytold, wrkflwnum,
						curbnsnum, innnam,"2","0","",trkfolder);
			}
			if(!faxcomp.equals("T")){//是自配置平台,
				File theFile = new File(filpath+"Entsoft/enterdoc.war"+tenantIDPath+"/EnterFax/send/"+int_id+"/");
				if (!theFile.exists()){
					theFile.mkdirs();
				}
				StringTokenizer st= new StringTokenizer(filenam,";");
				while(st.hasMoreTokens()){
					String strCur=st.nextToken();
					// Each file is copied and then its source deleted, which moves it out of the
					// upload directory so a second submission cannot reuse it.
					copyfile(fildir+strCur,filpath+"Entsoft/enterdoc.war"+tenantIDPath+"/EnterFax/send/"+int_id+"/"+(faxcomp.equals("C")?strCur.replaceAll(" ", "_"):strCur),true);
					File oldfile = new File(fildir+strCur);
					if(oldfile.exists()){
						oldfile.delete();
					}
				}
			}else{
				addOneSendFax(tenantID,int_id,cfrom,filenam,fildir);
			}

			//发事务给审核人
			String audMan="";
			String sql="";
			try {
				// The auditor is the c_audid of the last "F"-type ts_auditing row for the user. A
				// lookup failure is only printed, and without a match audMan stays empty and the
				// message still goes out.
				sql="select* from ts_auditing where c_usrid = ? and c_type = 'F' ";
				PreparedStatement cs =connectionCommon.prepareStatement(sql);
				cs.setString(1, cuser);
				ResultSet rs=cs.executeQuery();
				while (rs.next()) {
					audMan=rs.getString("c_audid");
				}
				rs.close();
				cs.close();
			} catch (Exception e) {
				System.out.println("DocInfSesBean addOneFaxExAud 获取审核人名称出错:"+e.getMessage());
			}
			String msg=cuser+"的传真[ 主题："+subject+" ]请求您的审核！";
			// The request message to the auditor is sent after the fax row and files exist, so the
			// auditor can open the fax it names.
			msgSesEJB.msgSnd(tenantID, "L", "S", cuser, audMan, msg, "", "", "", "", "N");
			pathid=Integer.toString(int_id);
		} catch (Exception ex) {
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "addOneFaxExAud", ex.getMessage());
			throw new EJBException(ex.getMessage());
		}finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+tenantID, connectionCommon);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
		return pathid;
	}
	/**
	 * Used only by the "T" platform. For each file in the semicolon list it adds a ts_faxforsend
	 * row (fax id, sender, file name, and the id as folder name), copies the file into send/<id>/,
	 * and deletes the upload. It returns "Y" on success.
	 */
	private String addOneSendFax(String tenantID, int id, String cfrom,
			String filenam, String fildir){
        Connection connectionCommon=null;
		String tenantIDPath = "";
		if (!EntSys.getSysOnline()){
			if (tenantID == null || tenantID.equals("")){
				tenantID = "DBA";
			}
			if (tenantID == "DBA" || tenantID.equals("")){
				tenantIDPath="";
			}
		}else{
			tenantIDPath = "/"+tenantID;
		}
		try {
            connectionCommon = manager.getConnection("enter", tenantID);
            CallableStatement cs =null;
            //拷贝传真文件
			String filpathid = Integer.toString(id);
			File theFile = new File(filpath+"Entsoft/enterdoc.war"+tenantIDPath+"/EnterFax/send/"+filpathid+"/");
			if (!theFile.exists()){
				theFile.mkdirs();
			}
			// The loop peels names off the front while a ';' remains and the last name is handled
			// after it. "a.tif;b.tif" queues a.tif inside the loop and b.tif below, and a single
			// name skips the loop.
			if(filenam.indexOf(";")!=-1){
				String tmpfilnam = "";
				while(filenam.indexOf(";")!=-1){
					tmpfilnam=filenam.substring(0,filenam.indexOf(";"));
					filenam = filenam.substring(filenam.indexOf(";")+1);
					cs =connectionCommon.prepareCall("{call DBA.entsp_tsfaxforsend_addOneEx(?,?,?,?)}");
					cs.setInt(1, id);
					cs.setString(2, cfrom);
					cs.setString(3, tmpfilnam);
					cs.setString(4, filpathid);
					cs.executeUpdate();
					cs.close();

					copyfile(fildir+tmpfilnam,filpath+"Entsoft/enterdoc.war"+tenantIDPath+"/EnterFax/send/"+filpathid+"/"+tmpfilnam,true);
					File oldfile = new File(fildir+tmpfilnam);
					if(oldfile.exists()){
						oldfile.delete();
					}
				}
			}
			// 最后一个(或唯一一个)文件
			cs =connectionCommon.prepareCall("{call DBA.entsp_tsfaxforsend_addOneEx(?,?,?,?)}");
			cs.setInt(1, id);
			cs.setString(2, cfrom);
			cs.setString(3, filenam);
			cs.setString(4, filpathid);
			cs.executeUpdate();
			cs.close();

			copyfile(fildir+filenam,filpath+"Entsoft/enterdoc.war"+tenantIDPath+"/EnterFax/send/"+filpathid+"/"+filenam,true);
			File oldfile = new File(fildir+filenam);
			if(oldfile.exists()){
				oldfile.delete();
			}
		} catch (Exception ex) {
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "addOneSendFax", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter", connectionCommon);
			} catch (Exception ex) {
				log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "addOneSendFax", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		return "Y";
	}


	/**
	 * jar文件内部资源不能使用copyfile方法
	 * @param from
	 * @param to
	 * @param overwrite
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void copyfile(String from, String to, boolean overwrite) throws FileNotFoundException, IOException {
		// A missing source returns without error, which callers rely on when listed attachments
		// are absent.
		File src = new File(from);
		if (!src.exists()){
			return;
		}
		File dest = new File(to);
		// overwrite is inverted into FileOutputStream's append flag, so true truncates the target
		// and false appends to it.
		try(FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dest, !overwrite)){ // if append is true, then bytes will be written to the end of the file rather than the beginning
			byte[] buf = new byte[512];
			// Copies in 512-byte chunks until read() returns -1; both streams are closed by
			// try-with-resources even on error.
			int size = fis.read(buf);
			while (size != -1) {
				fos.write(buf, 0, size);
				size = fis.read(buf);
			}
		}
		catch(FileNotFoundException fnfe){
			System.out.println("FaxInfSesBean-->copyfile FileNotFoundException from="+from+" to="+to);
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "copyfile", fnfe.getMessage());
			throw new EJBException(fnfe.getMessage());
		}
		catch(IOException e){
			System.out.println("FaxInfSesBean-->copyfile IOException from="+from+" to="+to+" error:"+e.getMessage());
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "copyfile", e.getMessage());
			throw new EJBException(e.getMessage());
		}
	}
	/**
	 * Convenience overload that stores the fax with an empty tracking folder.
	 */
	public int addOneFax(String tenantID, String str_usrid, String str_faxadd,
			String str_folder, String str_from,
			String str_copycc, String str_subject, String str_body, String str_filenam,
			String str_size, String str_secretflg, Timestamp ts_senddate, String str_audflg,
			String str_bodytold, String str_wrkflwnum, String str_curbnsnum, String str_innnam,
			String str_strangeflag, String str_strreadflg,String str_msgid
			){
		return addOneFax(tenantID,str_usrid,str_faxadd,str_folder,str_from,
				str_copycc,str_subject,str_body,str_filenam,
				str_size,str_secretflg,ts_senddate,str_audflg,
				str_bodytold,str_wrkflwnum,str_curbnsnum,str_innnam,
				str_strangeflag,str_strreadflg,str_msgid,"");
	}
	/**
	 * Inserts one ts_fax row and returns its id, which is max(c_id)+1 read while holding a write
	 * lock on ts_fax. With a largest id of 41 the new row gets 42; an empty table reads null and
	 * starts at 1.
	 */
	public int addOneFax(String tenantID, String str_usrid, String str_faxadd,
			String str_folder, String str_from,
			String str_copycc, String str_subject, String str_body, String str_filenam,
			String str_size, String str_secretflg, Timestamp ts_senddate, String str_audflg,
			String str_bodytold, String str_wrkflwnum, String str_curbnsnum, String str_innnam,
			String str_strangeflag, String str_strreadflg,String str_msgid,String trkfolder
			){
		Connection conn=null;
        String sql="";
        String str_strgesnum=""; String str_strgesnam="";
		int int_id = 0;
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			conn = manager.getConnection("enter",tenantID);
			// When the sender matches a customer record, the customer number and name are stored
			// and c_strangeflag is forced to "3", overriding the caller's value.
			Vector vtr=GetGesInfoByFax(tenantID,str_from);
			if(vtr.size()>0){
				str_strgesnum=vtr.get(0).toString().trim();
				str_strgesnam=vtr.get(1).toString().trim();
			}
			if(!str_strgesnum.equals("")){
				str_strangeflag="3";
			}

			Statement cs =conn.createStatement();
			// The lock and unlock must run on this same connection, since table locks belong to
			// the database session that took them.
			cs.execute("lock tables ts_fax write");//取号到插入之间锁住表，并发时不会取到同一编号
			sql = "select max(c_id) as c_id from ts_fax";
			ResultSet rs = cs.executeQuery(sql);
			if (rs.next()) {
				String tmpid = rs.getString("c_id");
				if (tmpid == null)
					tmpid = "0";
				int_id = Integer.parseInt(tmpid) + 1;
			}
			rs.close();
			cs.close();
			String guid = RandomGUID.GUID();
			// Beyond the caller's values, c_delflg and c_readflg are always "2", c_sendstatus and
			// c_not are empty, c_printflag is "N", and c_guid is a fresh random GUID.
			sql = "insert into ts_fax( c_user,c_faxadd,c_folder,c_id,c_from,c_copycc,c_subject,c_body,c_filenam,"
				+ "c_size,c_secretflg,c_senddate,c_delflg,c_audflg,c_bodytold,c_wrkflwnum,c_curbnsnum,c_innnam,c_strangeflag,c_gesnum,"
				+ "c_gesnam,c_readflg,c_msg_id,c_sendstatus,c_not,c_printflag,c_guid,c_trkfolder)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement cs2 = conn.prepareStatement(sql);
			cs2.setString(1, str_usrid);
			cs2.setString(2, str_faxadd);
			cs2.setString(3, str_folder);
			cs2.setInt(4, int_id);
			cs2.setString(5, str_from);
			cs2.setString(6, str_copycc);
			cs2.setString(7, str_subject);
			cs2.setString(8, str_body);
			cs2.setString(9, str_filenam);
			// The size text must parse as a number. An empty or non-numeric size throws, and the
			// insert then fails through the catch below.
			cs2.setDouble(10, Double.parseDouble(str_size));
			cs2.setString(11, str_secretflg);
			cs2.setTimestamp(12, ts_senddate);
			cs2.setString(13, "2");
			cs2.setString(14, str_audflg);
			cs2.setString(15, str_bodytold);
			cs2.setString(16, str_wrkflwnum);
			cs2.setString(17, str_curbnsnum);
			cs2.setString(18, str_innnam);
			cs2.setString(19, str_strangeflag);
			cs2.setString(20, str_strgesnum);
			cs2.setString(21, str_strgesnam);
			cs2.setString(22, "2");
			cs2.setString(23, str_msgid);
			cs2.setString(24, "");
			cs2.setString(25, "");
			cs2.setString(26, "N");
			cs2.setString(27, guid);
			cs2.setString(28, trkfolder);
			cs2.executeUpdate();
			cs2.close();
			conn.createStatement().execute("unlock tables");
		} catch (Exception e) {
			log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "addOneFax", e.getMessage());
			throw new EJBException(e.getMessage());
		}finally {
			try {
				if (conn != null)
					manager.freeConnection("enter"+tenantID, conn);
			} catch (Exception e) {
				throw new EJBException(e.getMessage());
			}
		}
		return int_id;
	}
	/**
	 * Collects newly received faxes from the platform chosen by FAXCOMP and files each one into
	 * ts_fax for every user mapped to the sender number in ts_faxusr, or for "Admin" when none is
	 * mapped. Progress goes to ts_fax_log with tag "R", and customer faxes also get a tracking
	 * row.
	 */
	public void RecFax(String tenantID) {
		Connection connectionCommon=null;Connection con = null;
		String sql="";int fax_id=0;
		String strfaxid="";
        if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
               tenantID = "DBA";
        }
		try {

			OptSesEJBBean optSesEJB = new OptSesEJBBean();
			String AUTOSETFAXADD = optSesEJB.getOptVal(tenantID, "AUTOSETFAXADD");
			String FAXUSR=optSesEJB.getOptVal(tenantID, "FaxUser");
			connectionCommon = manager.getConnection("enter",tenantID);
			String faxcomp = optSesEJB.getOptVal(tenantID, "FAXCOMP");
			// Unlike the send paths, a missing FAXCOMP becomes "" here, so it falls through to the
			// last branch and uses the default implementation from faxImplFactory.
			if(faxcomp==null){
				faxcomp="";
			}
			faxcomp=faxcomp.trim();
			addFaxLog( tenantID, "R", "开始接收传真");
			if(faxcomp.equals("T")){
				System.out.println("开始接收传真-->使用平台="+faxcomp);
				String faxfrom = "";String usrid = "";String filesize="0.0";Timestamp ts=null;
				// Rows still marked 'N' have not been copied into ts_fax; each one is marked 'Y'
				// once its ts_fax rows exist, so the next run skips it.
				sql=" select * from ts_faxforrece where c_wrtotsfax = 'N' ";
				Statement cs=connectionCommon.createStatement();
				ResultSet rs=cs.executeQuery(sql);
				while(rs.next()){
					faxfrom = rs.getString("c_phonenum");
					if (faxfrom != null) {
						faxfrom = faxfrom.trim();
					}
					String strFileName = rs.getString("c_filename");
					filesize=rs.getString("c_filesize");
					if(filesize==null||filesize.equals("")){
						filesize="0.0";
					}
					filesize=filesize.trim();
					// c_recedate must be in the form Timestamp.valueOf accepts (yyyy-mm-dd
					// hh:mm:ss[.fffffffff]), or the whole run fails in the outer catch.
					ts = Timestamp.valueOf(rs.getString("c_recedate"));
					String strsubject=ts.toString()+" 传真";
					int c_id = rs.getInt("c_id");
					System.out.println("传真号码 = " + faxfrom);
					addFaxLog( tenantID, "R",
							"正在接收传真号码为：" + faxfrom + " 的传真");
					sql = "  select distinct c_usr from ts_faxusr where c_faxadd=? ";
					PreparedStatement cs1 = connectionCommon.prepareStatement(sql);
					cs1.setString(1, faxfrom);
					ResultSet rs1=cs1.executeQuery();
					if(rs1.next()){
						usrid = rs1.getString("c_usr");
						//得到接收邮件的状态，1为正常 2为大众  3为正式
		                String strstrangflg="2";
		                // Known customers get "3", other mapped senders "1", and unmapped senders
		                // go to "Admin" with "2"; addOneFax also forces "3" itself when it finds a
		                // customer number.
		                if(isGesFax(tenantID, faxfrom)){
		                	strstrangflg="3";
		                }else{
		                	strstrangflg="1";
		                }
		                fax_id=addOneFax(tenantID,usrid,AUTOSETFAXADD,"接收传真",faxfrom,"",strsubject,"",strFileName,filesize,"",ts,"","","","","",strstrangflg,"2","");
		                // Every distinct mapped user gets a separate ts_fax row, so fax_id ends up
		                // as the id of the last row inserted for this fax.
		                while (rs1.next()) {
							usrid = rs1.getString("c_usr");
							fax_id=addOneFax(tenantID,usrid,AUTOSETFAXADD,"接收传真",faxfrom,"",strsubject,"",strFileName,filesize,"",ts,"","","","","",strstrangflg,"2","");
						}
					}else{//接收箱
						usrid = "Admin";
						fax_id=addOneFax(tenantID,usrid,AUTOSETFAXADD,"接收传真",faxfrom,"",strsubject,"",strFileName,filesize,"",ts,"","","","","","2","2","");
					}
					rs1.close();
					cs1.close();
					Statement cs3=connectionCommon.createStatement();
					sql="update  ts_faxforrece set c_wrtotsfax='Y'where c_id="+c_id;
					cs3.executeUpdate(sql);
					cs3.close();
					// The tracking reference is the trimmed own fax number, a slash and the new
					// id; own number " 88886666 " with id 57 gives "88886666/57".
					strfaxid=AUTOSETFAXADD.trim()+"/"+String.valueOf(fax_id);
					addfaxtrk(tenantID,faxfrom,"","",ts,strFileName,strfaxid,usrid);
				}
				rs.close();
				cs.close();
			}
			else if (faxcomp.equals("G")){
				System.out.println("开始接收传真-->使用平台="+faxcomp);
				String filesize = "0.0";
				Timestamp ts = null;
				String usrid = "";
				con = faxBean.getFAXDBCon();
				sql = "select * from aofax_recv_task where readflag='0' ";
				Statement stmt = con.createStatement();
				ResultSet rtst = stmt.executeQuery(sql);
				while (rtst.next()) {
					String strListNo = "";
					if (rtst.getString("taskid") == null) {
						strListNo = "";
					} else {
						strListNo = rtst.getString("taskid").toString().trim();
					}
					String faxnum = "";
					if (rtst.getString("fax") == null) {
						faxnum = "";
					} else {
						faxnum = rtst.getString("fax").toString().trim();
					}

					// The external database hands text over as ISO-8859-1 bytes, which are decoded
					// again as GBK so Chinese characters come through.
					faxnum = new String(faxnum.getBytes("ISO-8859-1"), "gbk");
					String str = "";
					String notDigit = "N";
					// Keeps only the part after the last non-digit character. "Tel:12345" becomes
					// "12345", "86-10-5555" becomes "5555", and an all-digit number is kept
					// unchanged.
					int i = faxnum.length();
					int tmp = 0;
					if (faxnum != null) {
						for (int j = 0; j < i; j++) {
							if (Character.isDigit(faxnum.charAt(j)) == false) {
								notDigit = "Y";
								tmp = j;
							}
							str = str + faxnum.charAt(j);
						}
						if (notDigit.equals("Y") && faxnum.length() > tmp) {
							str = faxnum.substring(tmp + 1);
						}
					}
					faxnum = str;
					System.out.println("传真号码 = " + faxnum);
					addFaxLog( tenantID, "R",
							"正在接收传真号码为：" + faxnum + " 的传真");
					String strRecTime = rtst.getString("recvtime") == null ? "" : rtst
							.getString("recvtime").toString().trim();
					String strFileName = rtst.getString("faxfile") == null ? "" : rtst
							.getString("faxfile").toString().trim();
					if(!strFileName.equals("")){
						// Windows-style paths are converted to slashes so the lastIndexOf("/")
						// splits work. "D:\fax\0012.tif" yields the tif name "0012.tif" and the
						// companion name "0012.sfx".
						strFileName = strFileName.replaceAll("\\\\", "/");
						strFileName = new String(strFileName.getBytes("ISO-8859-1"),"gbk");
						String sfxFileName = strFileName.substring(strFileName.lastIndexOf("/") + 1, strFileName.lastIndexOf("."))+".sfx";
						String tifFileName = strFileName.substring(strFileName.lastIndexOf("/") + 1);
						String filpath = EntAsp.getEntsoftPath("")+"Entsoft/enterdoc.war/EnterFax/";
						try {
							// The .sfx companion and the tif are copied into the shared EnterFax
							// folder, which has no tenant segment. A failed copy is only logged,
							// so the fax row is still created.
							copyfile(strFileName.substring(0, strFileName.lastIndexOf("."))+".sfx", filpath+sfxFileName, true);
							addFaxLog( tenantID, "R", "传真sfx文件下载成功！");
						} catch (Exception e) {
							addFaxLog( tenantID, "R", "传真sfx文件下载失败！"+e.getMessage());
						}
						try {
							copyfile(strFileName, filpath+tifFileName, true);
							addFaxLog( tenantID, "R", "传真tif文件下载成功！");
						} catch (Exception e) {
							addFaxLog( tenantID, "R", "传真tif文件下载失败！"+e.getMessage());
						}
					}
					// recvtime holds whole seconds, so three zeros are appended to get
					// milliseconds for Date; "1700000000" becomes 1700000000000 ms. An empty value
					// gives 0 ms.
					Date d = new Date(Long.parseLong(strRecTime+"000"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					String t=sdf.format(d);
					ts=Timestamp.valueOf(t);
					faxnum = Utils.pasteStr(faxnum);
					String strsubject=ts.toString()+" 传真";
					strFileName = strFileName.substring(strFileName.lastIndexOf("/")+1);
					Statement cs1 = connectionCommon.createStatement();
					// The number is passed through Utils.pasteStr before being placed inside the
					// quoted SQL literal.
					sql = "  select distinct c_usr from ts_faxusr where c_faxadd='"+
						faxnum + "' ";
					ResultSet rs1 = cs1.executeQuery(sql);
					// A sender number that was stripped to nothing goes to "Admin" even if
					// ts_faxusr contains an empty mapping.
					if (!faxnum.equals("")&&rs1.next()) {
						usrid = rs1.getString("c_usr");
						//得到接收邮件的状态，1为正常 2为大众  3为正式
		                String strstrangflg="2";
		                if(isGesFax(tenantID, faxnum)){
		                	strstrangflg="3";
		                }else{
		                	strstrangflg="1";
		                }
						fax_id=addOneFax(tenantID,usrid,AUTOSETFAXADD,"接收传真",faxnum,"",strsubject,"",strFileName,filesize,"",ts,"","","","","",strstrangflg,"2","");
						while (rs1.next()) {
							usrid = rs1.getString("c_usr");
							fax_id=addOneFax(tenantID,usrid,AUTOSETFAXADD,"接收传真",faxnum,"",strsubject,"",strFileName,filesize,"",ts,"","","","","",strstrangflg,"2","");
						}
					}else{//接收箱
						usrid = "Admin";
						fax_id=addOneFax(tenantID,usrid,AUTOSETFAXADD,"接收传真",faxnum,"",strsubject,"",strFileName,filesize,"",ts,"","","","","","2","2","");
					}
					rs1.close();
					cs1.close();
					// The task is marked read in the external database only after its ts_fax rows
					// are written, so a failure above leaves it to be picked up again.
					String strsql = "update aofax_recv_task set readflag = '1' where taskid='"+strListNo+"'";
					Statement st = con.createStatement();
					st.executeUpdate(strsql);
					st.close();
					strfaxid=AUTOSETFAXADD.trim()+"/"+String.valueOf(fax_id);
					if(!faxnum.equals("")){
						addfaxtrk(tenantID,faxnum,"","",ts,strFileName,strfaxid,usrid);
					}
				}
				rtst.close();
				stmt.close();
			}
			else if(faxcomp.equals("C")){
				// The "C" platform exchanges files under the root given by fax.cofaxpath in
				// fax.properties, which is read from the JBoss install path.
				CofaxSesBean cofaxSes = new CofaxSesBean();
				String jbosspath=EntSys.getJbossPath();
				Properties prop = new Properties();
				String parampath=jbosspath+"EnterCRM/bin/fax.properties";
				InputStream is = new FileInputStream(parampath);
				prop.load(is);
				is.close();
				String faxlist=(prop.getProperty("fax.cofaxpath"));
				String faxlistpath="";
				ReceiveFaxListImpl rel=null;
				ExtRactFaxImpl erf=null;
				FaxParamImpl fpl=new FaxParamImpl();
				// The list file writes times with dots and the stored last-receive time uses
				// dashes, so the two are parsed with separate formats.
				SimpleDateFormat sdf = new SimpleDateFormat("yyy.MM.dd HH:mm:ss");
				SimpleDateFormat sd = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
				String filesize="0.0";
				String usrid="";
				if(fpl.getFaxparList()!=null){
					for(int k=0;k< fpl.getFaxparList().size();k++){
						String faxno=((FaxParam)fpl.getFaxparList().get(k)).getFaxNo();
						String serversadd=((FaxParam)fpl.getFaxparList().get(k)).getServersAdd();
						String users=((FaxParam)fpl.getFaxparList().get(k)).getUser();
						String passw=((FaxParam)fpl.getFaxparList().get(k)).getPassword();
						String datetime=((FaxParam)fpl.getFaxparList().get(k)).getC_lasttime();
						String flg=((FaxParam)fpl.getFaxparList().get(k)).getFlg();
						String faxconflg=flg;
						// The per-line flag works as a busy marker. It is set to "Y" while files
						// are being downloaded and back to "N" afterwards, so a run that sees any
						// other value skips the line and only prints a notice.
						if(flg.equals("N")){
							String listpath="";
							// The line moves through stages on disk. Without
							// Receive/<faxno>/FaxList.ok a list is requested. With the list but no
							// control file, extraction of new faxes is requested. With
							// ControlInfo/<faxno>/FaxControl.ok the extracted files are downloaded
							// and filed.
							faxlistpath=faxlist+"/Receive/"+faxno+"/FaxList.ok";
							File file=new File(faxlistpath);
							String faxcont="N";
								if(file.exists()){
									String contrpath=faxlist+"/ControlInfo/"+faxno+"/FaxControl.ok";
									String extrafilename = "";
									System.out.println(contrpath);
									try {
										rel= new ReceiveFaxListImpl(faxlistpath);
									} catch (Exception et) {
										System.out.println("读取文件内容发生错误：faxlistpath="+faxlistpath);
									}
									// The line's count of received faxes is read from the parsed
									// list; if the list could not be read the message above is all
									// that was printed before this call.
									int reclistsize = rel.getReclist().size();
									File fis=new File(contrpath);
									if(!fis.exists()){
										// With no stored last-receive time every listed fax is
										// new. Otherwise only faxes received after it are
										// collected, as space-separated names for the extraction
										// request.
										if(datetime == null || datetime.equals("") ){
											for(int l = 0;l<reclistsize;l++){
												extrafilename = extrafilename +(((ReceiveFax)rel.getReclist().get(l)).getFilename())+" ";
											}
										}else{
											Date date = null;
											// The stored time is cut by its last two characters,
											// so a Timestamp string ending in ".0" parses with the
											// seconds-only pattern.
											Date dateti= sd.parse(datetime.substring(0,datetime.length()-2));
												for(int l = 0;l<reclistsize;l++){
													date = sdf.parse(((ReceiveFax)rel.getReclist().get(l)).getRecvtime());
													if(dateti.before(date)){
														extrafilename = extrafilename +(((ReceiveFax)rel.getReclist().get(l)).getFilename())+" ";
													}
												}
											}
										}else{
											faxcont="Y";
										}
									// When nothing is new and no control file exists, the list is
									// deleted so the next run asks for a fresh one.
									if(extrafilename.equals("") && !faxcont.equals("Y")){
											file.delete();
										System.out.println("传真为"+faxno+"没有新的传真!");
										}else{
											File fl=new File(contrpath);
										if(fl.exists()){
											erf = new ExtRactFaxImpl(contrpath);
											if(erf!=null){
												System.out.println("开始接收传真！！");
												// The flag is raised before downloading so
												// overlapping runs leave this line alone until it is
												// reset below or in the catch.
												cofaxSes.upfaxparamflg(faxno,"Y");
												String updtime="";
											try {
												for(int y=0;y<reclistsize; y++){
														String fileName = ((ReceiveFax)rel.getReclist().get(y)).getFilename().trim();
														for(int x=0;x<erf.getRactfaxlist().size();x++){
															String ractpath="";
															if(((ExtRactFax)erf.getRactfaxlist().get(x)).getFilePath()!=null){
																ractpath=((ExtRactFax)erf.getRactfaxlist().get(x)).getFilePath();
															}
													if(!ractpath.equals("")){
																if(fileName.equals(((ExtRactFax)erf.getRactfaxlist().get(x)).getFileName().trim())){
																	// The stored and downloaded file name is the line
																	// number followed by the listed name, which keeps
																	// files from different lines apart in one folder.
																	String faxfileName = faxno.trim()+fileName;
																	if(ractpath==null){
																		ractpath="";
																	}
																	String result=cofaxSes.loadCofaxFile(ractpath.trim(),faxfileName);
																 if(result.equals("")){
																		addFaxLog( tenantID, "R", "传真文件下载成功！");
																		String faxnum = ((ReceiveFax)rel.getReclist().get(y)).getCidnumber();
																		String str = "";
																		String notDigit = "N";
																		int tmp = 0;
																		if(faxnum!=null){
																			int i = faxnum.length();
																			for (int j = 0;j < i;j++){
																				if(Character.isDigit(faxnum.charAt(j))==false){
																					notDigit = "Y";
																					tmp = j;
																				}
																				str =str + faxnum.charAt(j);
																			}
																			if(notDigit.equals("Y")&& faxnum.length()>tmp){
																				str = faxnum.substring(tmp+1);
																			}
																		}
																		faxnum = str;
																		addFaxLog( tenantID, "R",
																				"正在接收cofax传真号码为：" + faxnum + " 的传真");
																		String strRecTime = ((ReceiveFax)rel.getReclist().get(y)).getRecvtime();
																		// The list's dotted date becomes dashed so
																		// Timestamp.valueOf can parse it.
																		String recTime = strRecTime.replace(".","-").trim();
																		Timestamp ts=Timestamp.valueOf(recTime);
																		faxnum = Utils.pasteStr(faxnum);
																		String strsubject=ts.toString()+" 传真";
																		Statement cs1 = connectionCommon.createStatement();
																		sql = "  select distinct c_usr from ts_faxusr where c_faxadd='"+ faxnum + "' ";
																		ResultSet rs1=cs1.executeQuery(sql);
																		if(!faxnum.equals("")&&rs1.next()){
																			usrid = rs1.getString("c_usr");
																			String strstrangflg="2";
																			if(isGesFax(tenantID, faxnum)){
																				strstrangflg="3";
																			}else{
																				strstrangflg="1";
																			}
																			// Unlike the other platforms, "C" records the
																			// receiving line number as the fax address and in
																			// the tracking reference, because each configured
																			// line is polled separately.
																			fax_id=addOneFax(tenantID,usrid,faxno,"接收传真",faxnum,"",strsubject,"",faxfileName,filesize,"",ts,"","","","","",strstrangflg,"2","");
																			while (rs1.next()) {
																				usrid = rs1.getString("c_usr");
																				fax_id=addOneFax(tenantID,usrid,faxno,"接收传真",faxnum,"",strsubject,"",faxfileName,filesize,"",ts,"","","","","",strstrangflg,"2","");
																			}
																		}else{//接收箱
																			usrid = "Admin";
																			fax_id=addOneFax(tenantID,usrid,faxno,"接收传真",faxnum,"",strsubject,"",faxfileName,filesize,"",ts,"","","","","","2","2","");
																		}
																		rs1.close();
																		cs1.close();
																		strfaxid=faxno.trim()+"/"+String.valueOf(fax_id);
																		if(!faxnum.equals("")){
																			addfaxtrk(tenantID,faxnum,"","",ts,faxfileName,strfaxid,usrid);
																		}
																	}else{
																		addFaxLog( tenantID, "R", "传真文件下载失败："+result);
																	}
																	// 只处理第一个匹配的文件
																	break;
																}
															}
														}
														// updtime follows the list order, so it ends as the
														// receive time of the last listed entry, which
														// becomes the new last-receive time.
														updtime=((ReceiveFax)rel.getReclist().get(y)).getRecvtime()==null?"":((ReceiveFax)rel.getReclist().get(y)).getRecvtime().trim();
													}
													// Both files are deleted after processing so the
													// next run starts again by requesting a new list.
													file.delete();
													fl.delete();
													if(!updtime.equals("")){
														cofaxSes.upfaxdatetime(faxno,updtime);
													}
													cofaxSes.upfaxparamflg(faxno,"N");
													System.out.println("结束接收传真！");
											} catch (Exception e) {
												// Even on failure the progress time is saved and the
												// busy flag reset, so one bad file does not block
												// the line permanently; the error is still rethrown.
												if(!updtime.equals("")){
													cofaxSes.upfaxdatetime(faxno,updtime);
												}
												cofaxSes.upfaxparamflg(faxno,"N");
												System.out.println("FaxInfSesBean-->RecFax cofax receive fax occur exception,ex："+e.getMessage());
												throw new EJBException(e.getMessage());
											}
										}
										}else{
												// An error file from the extraction step is deleted,
												// which makes the next run request the extraction
												// again.
												String errcontpath=faxlist+"/ControlInfo/"+faxno+"/FaxControl.err";
												File fs=new File(errcontpath);
												if(fs.exists()){
													fs.delete();
													System.out.println("生成faxlist.ok文件--》出错！");
												}else{
													cofaxSes.getFaxControl(faxno, serversadd, users, passw,extrafilename);
													System.out.println("传真文件正在导出中……");
												}
										}
									}
									}else{
										// An error file from the list step is deleted; without
										// one, a new list is requested from the server.
										String errlistpath=faxlist+"/Receive/"+faxno+"/FaxControl.err";
										File fs=new File(errlistpath);
										if(fs.exists()){
											fs.delete();
											System.out.println("生成faxlist.ok文件--》出错！");
										}else{
											cofaxSes.getFaxList(faxno, serversadd, users, passw);
											System.out.println("传真为"+faxno+"-->没有传真!");
										}
									}
						}else{
							System.out.println("传真文件正在下载中……");
						}
					}
				}else{
					System.out.println( "未配置cofax系统参数……");
				}
			}else{
				// Any other platform receives through the implementation chosen by faxImplFactory,
				// with the tenant's own numbers and fax user.
				faxBean.setImplement(faxImplFactory(faxcomp));
				faxBean.receiveFax(tenantID,AUTOSETFAXADD,FAXUSR);
			}
			addFaxLog( tenantID, "R", "传真接收完成！");
		} catch (Exception ex) {
			System.out.println("FaxInfSesBean-->RecFax = ex:" + ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+tenantID, connectionCommon);
				// The external fax database connection comes from FaxBean rather than the pool, so
				// it is closed directly instead of being freed.
				if(con != null){
					con.close();
				}
			} catch (Exception ex) {
				System.out.println("FaxInfSesBean-->RecFax = e:" + ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
	}

	/**
	 * Reports whether a number belongs to a known customer: tba_gescod matches on c_tratel, or on
	 * c_ex5 as a semicolon list (whole value, first, middle or last item), and otherwise
	 * tba_gesconman matches on a contact's c_confax. c_ex5 "111;222;333" matches "222" through the
	 * middle pattern.
	 */
	private boolean isGesFax(String tenantID,String fax){
        DBManipulation1 dbManipulation=null;
        ArrayList al_Tmp=new ArrayList();
        if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
        try {
        	dbManipulation =new DBManipulation1("usr",tenantID);
        	String strSql="select * from tba_gescod where c_tratel='"+Utils.pasteStr(fax)+"' or c_ex5='"+Utils.pasteStr(fax)+"' "+
						  " or c_ex5 like '"+Utils.pasteStr(fax)+";%' or c_ex5 like '%;"+Utils.pasteStr(fax)+";%' or c_ex5 like '%;"+Utils.pasteStr(fax)+"'";
        	al_Tmp = dbManipulation.execSQL(strSql,36);
        	// The loop body returns at once, so this simply tests whether the query returned any
        	// row.
        	for(Iterator it =al_Tmp.iterator();it.hasNext();){
        		return true;
        	}
        	strSql="select * from tba_gesconman where c_confax='"+Utils.pasteStr(fax)+"'";
        	al_Tmp=dbManipulation.execSQL(strSql,29);
        	for (Iterator it =al_Tmp.iterator();it.hasNext();){
        		return true;
        	}
        	return false;
        } catch (Exception e) {
        	log.writeLog("ERROR", "", "", "GesManSesBean", "isGesFax", e.getMessage());
        	return false;
        } finally{
        	try {
				dbManipulation.disConnect();
			} catch (Exception e2) {
			}
        }
    }

	 /**
	  * Adds a customer tracking entry for a received fax. It returns without writing for a blank
	  * number or for a number isGesFax does not recognise. Errors are printed and logged but not
	  * rethrown, so a failed tracking entry never stops receiving.
	  */
	 public void addfaxtrk(String tenantID,String fax,String subject,String body,Timestamp senddate,String filnam,String strfaxid,String usrid){
	    	if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
				tenantID = "DBA";
			}
	    	if(fax==null||fax.trim().equals("")){
	    		return;
	    	}
	    	boolean flag=isGesFax(tenantID,fax);
	    	if(!flag){
	    		return;
	    	}
	    	DBManipulation1 dbManipulation=null;
	    	ArrayList al_Tmp=new ArrayList();
	    	ArrayList al_Tmp2=new ArrayList();
	    	String c_gesnum="";String c_gesnam="";String c_gesconnam="";String c_gestyp="";String c_geslev="";
	    	try {
	    		GesManSesBean gesManSes =null;
	    		gesManSes =new GesManSesBean();
	    		dbManipulation =new DBManipulation1("usr",tenantID);
	    		String strSql="select * from tba_gescod where c_tratel='"+Utils.pasteStr(fax)+"' or c_ex5='"+Utils.pasteStr(fax)+"' "+
				              " or c_ex5 like '"+Utils.pasteStr(fax)+";%' or c_ex5 like '%;"+Utils.pasteStr(fax)+";%' or c_ex5 like '%;"+Utils.pasteStr(fax)+"' ";
	    		al_Tmp = dbManipulation.execSQL(strSql,36);
	    		// Only the first matching customer row is used. Positions 0, 1, 17 and 18 are
	    		// taken as customer number, name, type and level, so this depends on the
	    		// tba_gescod column order.
	    		for(Iterator it =al_Tmp.iterator();it.hasNext();){
	    			al_Tmp2=(ArrayList)it.next();
	    			c_gesnum=al_Tmp2.get(0).toString();
	    			c_gesnam=al_Tmp2.get(1).toString();
	    			c_gestyp=al_Tmp2.get(17).toString();
	    			c_geslev=al_Tmp2.get(18).toString();
	    			break;
	    		}
	    		// With no direct match the contact row supplies the customer number and contact
	    		// name, and the customer's own row supplies name, type and level.
	    		if(al_Tmp.isEmpty()){
	    			strSql="select * from tba_gesconman where c_confax='"+Utils.pasteStr(fax)+"'";
	    			al_Tmp=dbManipulation.execSQL(strSql,29);
	    			for (Iterator it =al_Tmp.iterator();it.hasNext();){
	    				al_Tmp2=(ArrayList)it.next();
	    				c_gesnum=al_Tmp2.get(0).toString();
	    				c_gesconnam=al_Tmp2.get(1).toString();
	    				strSql="select * from tba_gescod where c_gesnum='"+Utils.pasteStr(c_gesnum)+"'";
	    				al_Tmp=dbManipulation.execSQL(strSql,36);
	    				for(Iterator it1 =al_Tmp.iterator();it1.hasNext();){
		    				al_Tmp2=(ArrayList)it1.next();
		    				c_gesnam=al_Tmp2.get(1).toString();
		    				c_gestyp=al_Tmp2.get(17).toString();
		    				c_geslev=al_Tmp2.get(18).toString();
		    				break;
		    			}
	    				break;
	    			}
	    		}
	    		if(c_gesnum!=null){
	    			c_gesnum=c_gesnum.trim();
	    		}
				if(c_gesnam!=null){
					c_gesnam=c_gesnam.trim();
				}
				String fgstfnum="";
				String fgstfnam="";
				String c_stfnam="";
				String c_stfnum="";
	    		if(c_gesnum!=null){
	    			strSql="select * from tba_usrges where c_gesnum='"+Utils.pasteStr(c_gesnum)+"'";
					al_Tmp = dbManipulation.execSQL(strSql,8);
					// All staff linked to the customer are joined with semicolons in matching
					// order; rows (n1, A) and (n2, B) give "n1;n2" and "A;B".
					for(Iterator it2 =al_Tmp.iterator();it2.hasNext();){
						al_Tmp2=(ArrayList)it2.next();
						c_stfnam=al_Tmp2.get(4).toString().trim();
						c_stfnum=al_Tmp2.get(0).toString().trim();
						if(!fgstfnum.equals("")){
							fgstfnum = fgstfnum+";"+c_stfnum;
						}else{
							fgstfnum = c_stfnum;
						}
						if(!fgstfnam.equals("")){
							fgstfnam = fgstfnam+";"+c_stfnam;
						}else{
							fgstfnam = c_stfnam;
						}
					}
	    		}
	    		// The detail row and the tracking row share this GUID, and the fax body goes into
	    		// the detail row rather than the tracking row.
	    		String dtlid=RandomGUID.GUID();
	    		gesManSes.insertGestrkdtl(tenantID,dtlid,body);
	    		strSql="insert into tbr_gestrk (c_gesnum,c_gesnam,c_gesconnam,c_gestyp,c_geslev,c_stfnum,c_stfnam,c_trkdat,c_trkmtd,c_trksta,c_faxfrm,c_subjct,c_trkytp,c_filename,c_faxid,c_direct,c_dtlid)"+
					       " values('"+Utils.pasteStr(c_gesnum)+"','"+Utils.pasteStr(c_gesnam)+"','"+Utils.pasteStr(c_gesconnam)+"','"+Utils.pasteStr(c_gestyp)+"'"+
					       ",'"+Utils.pasteStr(c_geslev)+"','"+Utils.pasteStr(fgstfnum)+"','"+Utils.pasteStr(fgstfnam)+"'"+
					       ",'"+senddate+"','传真','N','"+Utils.pasteStr(fax)+"','"+Utils.pasteStr(subject)+"'"+
					       ",'fax','"+Utils.pasteStr(filnam)+"','"+Utils.pasteStr(strfaxid)+"'"+
					       ",'被动','"+dtlid+"')";
	    		dbManipulation.execUpdate(strSql);
	    	} catch (Exception e) {
	    		e.printStackTrace();
				log.writeLog("ERROR", "", "", "GesManSesBean", "addfaxtrk", e.getMessage());
			} finally{
				try {
					dbManipulation.disConnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
	    }

	/**
	 * Writes one log line stamped by the database clock through getDate(). SQL errors are only
	 * printed, so logging never interrupts RecFax, which calls this at each step.
	 */
	public void addFaxLog(String tenantID,String strTag, String strLog) {
		Connection connection = null;
		String sql = "";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			connection = manager.getConnection("enter", tenantID);
			sql = "insert into ts_fax_log( c_writedate,c_tag,c_log)" +
					" values( getDate(),?,?) ";
			PreparedStatement cs_log = connection.prepareStatement(sql);
			cs_log.setString(1, strTag);
			cs_log.setString(2, strLog);
			cs_log.executeUpdate();
			cs_log.close();
		} catch (SQLException ex) {
			System.out.println("addFaxLog-->sql="+sql);
			System.out.println("添加传真日志出错:" + ex.getMessage());
		} finally {
			try {
				if (connection != null)
					manager.freeConnection("enter"+ tenantID, connection);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
	}

	/**
	 * Returns a two-element list: first the page of log entries, five items per entry with two
	 * empty placeholders in front, then the total match count as a String. An empty tag matches
	 * every tag, and strord "1" sorts newest first while anything else sorts oldest first.
	 */
	public java.util.ArrayList getFaxLog(String tenantID,String strTag,int pageCount,
			int pageIndex,String strkey,String strord) {
		Connection connection = null;
		ArrayList al=new ArrayList();ArrayList al2=new ArrayList();
		
		String sql="";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			connection = manager.getConnection("enter", tenantID);
			sql = " select* from ts_fax_log where(c_tag = ? or ? = '') ";
			if(strord.equals("1")){
				sql += " order by c_writedate desc";
			}else{
				sql += " order by c_writedate asc";
			}
			PreparedStatement cs = connection.prepareStatement(sql);
			cs.setString(1, strTag);
			cs.setString(2, strTag);
			ResultSet rs = cs.executeQuery();
			int count=0;
			while (rs.next()) {
				// Same zero-based window as the other Java-side pagers; with pageCount 10 and
				// pageIndex 2, entries 10 to 19 are kept while all are counted.
				if( (count>=pageCount*(pageIndex-1)) && (count<pageCount*pageIndex) ){
					al.add("");al.add("");
					al.add(rs.getString("c_writedate"));
					al.add(rs.getString("c_tag"));
					al.add(rs.getString("c_log"));
				}
				count++;
			}
			al2.add(al);
			al2.add(String.valueOf(count));
			rs.close();
			cs.close();
		} catch (Exception e) {
			System.out.println("FaxInfSesBean-->getFaxLog-->error sql=:"+sql);
			System.out.println("FaxInfSesBean-->getFaxLog-->获取传真日志出错:" + e.getMessage());
			throw new EJBException(e.getMessage());
		} finally {
			try {
				if (connection != null)
					manager.freeConnection("enter"+ tenantID, connection);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
		return al2;
	}

	/**
	 * Marks a fax instead of removing it: flag '1' moves it to the trash list of getFaxLstByUsrID,
	 * and other values such as "2", the value addOneFax stores, make it visible again. It always
	 * returns the fixed success text.
	 */
	public String delOneFax(String tenantID,String id, String flag) {
			Connection connectionCommon = null;
			String sql="";
			if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
				tenantID = "DBA";
			}
			try {
				connectionCommon = manager.getConnection("enter", tenantID);
				sql = "update ts_fax set c_delflg = ?"
						+ " where c_id = ?";
				PreparedStatement cs =connectionCommon.prepareStatement(sql);
				cs.setString(1, flag);
				cs.setString(2, id);
				cs.executeUpdate();
				cs.close();
			} catch (Exception ex) {
				System.out.println("error in DocInfSesBean-->delOneFax,sql:"+sql);
				log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "delOneFax", ex.getMessage());
				throw new EJBException(ex.getMessage());
			} finally {
				try {
					if (connectionCommon != null)
						manager.freeConnection("enter"+ tenantID, connectionCommon);
				} catch (Exception ex) {
					log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "delOneFax", ex.getMessage());
					throw new EJBException(ex.getMessage());
				}
			}
			return "删除成功";
		}


	/**
	 * Returns 13 entries for the fax with this id, or an empty Vector when none exists.
	 * setAudPassByFax reads positions 0 (user), 4 (sender) and 8 (file names) from it.
	 */
	public Vector getOneDetailFax(String tenantID,String id) {
		Vector v = new Vector();
		Connection connectionCommon = null;
		String sql = "";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		
		try {
			connectionCommon = manager.getConnection("enter", tenantID);
			sql = "select * from ts_fax where  c_id = ?";
			PreparedStatement cs = connectionCommon.prepareStatement(sql);
			cs.setString(1, id);
			ResultSet rs = cs.executeQuery();
			while (rs.next()) {
				v.add(rs.getString("c_user"));
				v.add(rs.getString("c_faxadd"));
				v.add(rs.getString("c_folder"));
				v.add(rs.getString("c_id"));
				v.add(rs.getString("c_from"));
				v.add(rs.getString("c_copycc"));
				v.add(rs.getString("c_subject"));
				v.add(rs.getString("c_body"));
				v.add(rs.getString("c_filenam"));
				v.add(rs.getString("c_size"));
				v.add(rs.getString("c_secretflg"));
				v.add(rs.getString("c_senddate"));
				v.add(rs.getString("c_readflg"));
			}
			rs.close();
			cs.close();
		} catch (Exception ex) {
			System.out.println("sql="+sql);
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "getOneDetailFax", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+ tenantID, connectionCommon);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
		return v;
	}
	/**
	 * Records an audit decision through entsp_tsfax_faxAud and, on approval, sends faxes held for
	 * the external platforms. Faxes on "T" and "C" were already queued or copied by
	 * addOneFaxExAud, so approval there only changes the flag.
	 */
	public Vector setAudPassByFax(String tenantID,String c_id, int id, String audflg) {
		Vector v = new Vector();
		Connection connectionCommon = null;
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			connectionCommon = manager.getConnection("enter", tenantID);
			//审核传真
			CallableStatement cs = connectionCommon.prepareCall("{call DBA.entsp_tsfax_faxAud(?,?)}");
			cs.setInt(1, id);
			cs.setString(2, audflg);
			cs.executeUpdate();
			cs.close();
			//审核后发送传真
			if(optSesEJB==null){
				optSesEJB = new OptSesEJBBean();
			}
			String faxcomp=optSesEJB.getOptVal(tenantID,"FAXCOMP");
			// Here a missing FAXCOMP becomes "" and counts as an external platform, so an approved
			// fax is sent through the default implementation from faxImplFactory.
			if(faxcomp==null){
				faxcomp="";
			}
			if (audflg.equals("Y")&&!faxcomp.toUpperCase().equals("C")&&!faxcomp.toUpperCase().equals("T")){
				Vector vOne=getOneDetailFax(tenantID,String.valueOf(id));
				String SystemNam="";
				CallableStatement cs111 = connectionCommon.prepareCall("{call DBA.entsp_tssysreg_getAll()}");
				ResultSet resset = cs111.executeQuery();
				if (resset.next()) {
					if(resset.getString("c_regnum")==null){
						SystemNam = "";
					}else{
						SystemNam = resset.getString("c_regnum").toString().trim();
					}

				}
				resset.close();
				cs111.close();
				String filenam=vOne.get(8).toString().trim();
				String cfrom=vOne.get(4).toString().trim();
				String cuser=vOne.get(0).toString().trim();
				String strgesnam="";
				Vector vtr=GetGesInfoByFax(tenantID,cfrom);
				if(vtr.size()>0){
					strgesnam=vtr.get(1).toString().trim();
				}
				if(faxcomp.toUpperCase().equals("G")){
					faxBean.addOneFAX(tenantID, String.valueOf(id), "", SystemNam, strgesnam, cfrom, null, cuser, filenam, "fSend","N","","","","");
				}else{
					String faxadd = optSesEJB.getOptVal(tenantID, "AUTOSETFAXADD");
					faxBean.setImplement(faxImplFactory(faxcomp));
					faxBean.sendOneFAX(tenantID,String.valueOf(id),SystemNam,strgesnam,cfrom,null,cuser,filenam,faxadd,"","","");
				}
				//将fax号码中的'-'去掉
				String sql="update ts_fax set c_from = replace(c_from,'-','') where c_id = ?";
				PreparedStatement ps = connectionCommon.prepareStatement(sql);
				ps.setInt(1, id);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception ex) {
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "setAudPassByFax", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter", connectionCommon);
			} catch (Exception ex) {
				log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "setAudPassByFax", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		return v;
	}
	//get all faxes needing audit
	public Vector getAllFaxNeedAud( String tenantID,String userid) {
		// Lists faxes awaiting audit (c_audflg 'N') from every user this auditor audits, newest
		// first, with 23 entries per fax (c_readflg appears twice).
		Vector v = new Vector();
		Connection connectionCommon = null;
		String sql = "";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			connectionCommon = manager.getConnection("enter", tenantID);
			//get ts_auditing
			sql = " select * from ts_auditing where c_audid= ? and c_type='F'";
			PreparedStatement cs =connectionCommon.prepareStatement(sql);
			cs.setString(1, userid);
			ResultSet rs = cs.executeQuery();
			String user = "";
			while (rs.next()) {
				// Builds a quoted IN list; users u1 and u2 give "'u1','u2'," and the trailing
				// comma is cut below.
				user += "'"+rs.getString("c_usrid").trim()+"',";
			}
			if (user.length() > 1){
					user = user.substring(0, user.length() - 1);
			}else{
				// With no audited users the list becomes "''", so the IN clause matches no user
				// and the result is empty.
				user = "''";
			}
			sql = "select * from ts_fax where c_user in ("+user+") and c_audflg = 'N' order by c_senddate desc";
			PreparedStatement ps = connectionCommon.prepareStatement(sql);
			ResultSet rs2 = ps.executeQuery();
			while (rs2.next()) {
				v.add(rs2.getString("c_user"));
				v.add(rs2.getString("c_faxadd"));
				v.add(rs2.getString("c_folder"));
				v.add(rs2.getString("c_id"));
				v.add(rs2.getString("c_from"));
				v.add(rs2.getString("c_copycc"));
				v.add(rs2.getString("c_subject"));
				v.add(rs2.getString("c_body"));
				v.add(rs2.getString("c_filenam"));
				v.add(rs2.getString("c_size"));
				v.add(rs2.getString("c_secretflg"));
				v.add(rs2.getString("c_senddate"));
				v.add(rs2.getString("c_readflg"));
				v.add(rs2.getString("c_audflg"));
				v.add(rs2.getString("c_bodytold"));
				v.add(rs2.getString("c_wrkflwnum"));
				v.add(rs2.getString("c_curbnsnum"));
				v.add(rs2.getString("c_innnam"));
				v.add(rs2.getString("c_strangeflag"));
				v.add(rs2.getString("c_sendstatus"));
				v.add(rs2.getString("c_gesnum"));
				v.add(rs2.getString("c_gesnam"));
				v.add(rs2.getString("c_readflg"));
			}
			rs2.close();
			rs.close();
			cs.close();
			ps.close();
		} catch (Exception ex) {
			System.out.println("error in DocInfSesBean-->getAllFaxNeedAud,sql:"+sql);
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "getAllFaxNeedAud", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+ tenantID, connectionCommon);
			} catch (Exception ex) {
				log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "getAllFaxNeedAud", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		return v;
	}

	/**
	 * Returns exactly four entries (customer number, name, type, level) for a fax number, with
	 * empty strings when nothing matches. It uses the same direct and contact lookups as
	 * addfaxtrk, and callers read position 0 or 1 without checking the size first.
	 */
	private Vector GetGesInfoByFax(String tenantID,String fax){
		DBManipulation1 dbManipulation=null;
		ArrayList al_Tmp=new ArrayList();
		ArrayList al_Tmp2=new ArrayList();
		Vector vtr=new Vector();
		String gesnum="";String gesnam="";String gestyp="";String geslev="";
        if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			dbManipulation =new DBManipulation1("usr"+tenantID);
			fax=fax.trim();
			// A blank number returns four empty entries straight away, so no query is run with an
			// empty pattern.
			if(fax.equals("")){
				vtr.add("");
				vtr.add("");
				vtr.add("");
				vtr.add("");
				return vtr;
			}
			String strSql="select c_gesnum,c_gesnam,c_gestyp,c_geslev from tba_gescod where c_tratel='"+Utils.pasteStr(fax)+"' or (c_ex5='"+Utils.pasteStr(fax)+"'"+
				           " or c_ex5 like '"+Utils.pasteStr(fax)+";%' or c_ex5 like '%;"+Utils.pasteStr(fax)+";%' or c_ex5 like '%;"+Utils.pasteStr(fax)+"')";
			al_Tmp = dbManipulation.execSQL(strSql,4);
			for(Iterator it =al_Tmp.iterator();it.hasNext();){
				al_Tmp2=(ArrayList)it.next();
				if(al_Tmp2.get(0)==null){
					gesnum="";
				}else{
					gesnum=al_Tmp2.get(0).toString().trim();
				}
				if(al_Tmp2.get(1)==null){
					gesnam="";
				}else{
					gesnam=al_Tmp2.get(1).toString().trim();
				}
				if(al_Tmp2.get(2)==null){
					gestyp="";
				}else{
					gestyp=al_Tmp2.get(2).toString().trim();
				}
				if(al_Tmp2.get(3)==null){
					geslev="";
				}else{
					geslev=al_Tmp2.get(3).toString().trim();
				}
				break;
			}
			if(al_Tmp.isEmpty()){
				strSql="select tba_gescod.c_gesnum,tba_gescod.c_gesnam,tba_gescod.c_gestyp,tba_gescod.c_geslev from tba_gesconman ,tba_gescod where  tba_gescod.c_gesnum=tba_gesconman.c_gesnum and tba_gesconman.c_confax='"+Utils.pasteStr(fax)+"'";
				al_Tmp=dbManipulation.execSQL(strSql,4);
				for (Iterator it =al_Tmp.iterator();it.hasNext();){
					al_Tmp2=(ArrayList)it.next();
					if(al_Tmp2.get(0)==null){
						gesnum="";
					}else{
						gesnum=al_Tmp2.get(0).toString().trim();
					}
					if(al_Tmp2.get(1)==null){
						gesnam="";
					}else{
						gesnam=al_Tmp2.get(1).toString().trim();
					}
					if(al_Tmp2.get(2)==null){
						gestyp="";
					}else{
						gestyp=al_Tmp2.get(2).toString().trim();
					}
					if(al_Tmp2.get(3)==null){
						geslev="";
					}else{
						geslev=al_Tmp2.get(3).toString().trim();
					}
					break;
				}
			}
			vtr.add(gesnum);
			vtr.add(gesnam);
			vtr.add(gestyp);
			vtr.add(geslev);
			return vtr;
		} catch (Exception e) {
			log.writeLog("ERROR", "", "", "DocInfSesBean", "isGesMailgetgesinfo", e.getMessage());
			throw new EJBException(new Date()+e.getMessage());
		} finally{
        	try {
				dbManipulation.disConnect();
			} catch (Exception e2) {
			}
		}
	}
	/**
	 * Removes the fax row itself through entsp_tsfax_delOne rather than setting a delete flag, and
	 * returns the fixed success text.
	 */
	public String quitedelFaxOneEx(String tenantID,int id) {
		OptSesEJBBean optSesEJB = null;Connection connectionCommon = null;
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			optSesEJB = new OptSesEJBBean();
			optSesEJB.setService(tenantID, strCommonIP, strCommonUser);
			connectionCommon = manager.getConnection("enter", tenantID);
			CallableStatement cs =connectionCommon.prepareCall("{call DBA.entsp_tsfax_delOne(?)}");
			cs.setInt(1, id);
			cs.executeUpdate();
			cs.close();
		} catch (Exception ex) {
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "quitedelFaxOneEx", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter", connectionCommon);
			} catch (Exception ex) {
				log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "quitedelFaxOneEx", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
		return "删除成功";
	}

	//将档案柜中的传真附件copy到公共传真临时文件夹 为发送传真提供条件！
	public void copyFaxPigeonholeFil(String from, String to,String newfilenam){
		// Copies a filing-cabinet attachment into a send folder under enterdoc.war. Any error,
		// including a null target, is only logged, and a missing source returns quietly.
		try {
			if(from!=null){
				from=from.trim();
			}
			if(to!=null){
				to=to.trim();
			}
			if(newfilenam!=null){
				newfilenam=newfilenam.trim();
			}
			// The target code is cut into four-character directory names: "00010002" becomes
			// "/0001/0002", and characters left after the last full group are dropped, so
			// "000100023" also gives "/0001/0002".
			int intolen = to.length();
        	int intoDir = intolen/4;
        	String[] strDir=new String[intoDir];
        	for(int i=0 ;i<intoDir; i++){
        		strDir[i]= to.substring(i*4,i*4+4);
        	}
        	String fileaffix_desRelDir = filpath+"Entsoft/enterdoc.war";
        	String tmpstraffix_source="";String tmpstraffix_deal="";
        	for(int j=0;j<intoDir;j++){
        		fileaffix_desRelDir+="/"+strDir[j];
        	}
        	// A name without a dot after its first character gets ".tif"; "scan" becomes
        	// "scan.tif" and ".hidden" becomes ".hidden.tif".
        	if(newfilenam.indexOf(".")>0){
        		newfilenam=newfilenam.trim();
        	}else{
        		newfilenam=newfilenam.trim()+".tif";
        	}
			File fileFolder = new File(fileaffix_desRelDir);
			if (!fileFolder.exists()){
				fileFolder.mkdirs();
			}
			tmpstraffix_source = filpath+"Entsoft/enterdoc.war/"+from;

			File src = new File(tmpstraffix_source);
			if (!src.exists()){
				return;
			}
			tmpstraffix_deal = fileaffix_desRelDir+"/"+newfilenam;
			copyfile(tmpstraffix_source,tmpstraffix_deal,true);
		} catch (Exception ex) {
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "copyFaxPigeonholeFil", ex.getMessage());
		}
	}
	//档案柜中被引用的附件
	public ArrayList getDocInfFilFaxModule(String tenantID, String c_dir, String usrid) throws EJBException {
		// Lists filed documents (c_lbl 'D') under a directory prefix that the user may see,
		// returning rows as DBManipulation1 builds them.
		DBManipulation1 dbManipulation = null;
		String sql = "";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			// SQL binds AND tighter than OR, so a row passes when the user may see everything
			// (c_dspall not 'F'), or may see own documents (c_dspslf not 'F') and is their creator
			// (c_oprid).
			sql = new StringBuffer("select a.* from tbi_docInf a,tbi_oprprm b ").append(
					"where a.c_dir =b.c_subnum and b.c_usr = '").append(Utils.pasteStr(usrid)).append("' and a.c_lbl = 'D' ").append("and a.c_dir like '").append(Utils.pasteStr(c_dir)).append("%' ").append(
					"and (b.c_dspall!='F' or b.c_dspslf!='F' and a.c_oprid='").append(Utils.pasteStr(usrid))
					.append("')").toString();
			dbManipulation = new DBManipulation1("usr",tenantID);
			ArrayList list = dbManipulation.execSQL(sql, 42);
			return list;
		} catch (Exception ex) {
			System.out.println(sql);
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "getDocInfFilFaxModule", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null) {
				try {
					dbManipulation.disConnect();
		} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Polls send results for the tenant's platform and updates ts_fax, notifying senders where the
	 * platform reports a final result. "C" has no branch here, so nothing is polled for it.
	 */
	public void faxMsg(String tenantID) {
		Connection connectionCommon = null;
		Connection con = null;
		Timestamp ts = null;
		String strts = "";
		String sql="";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			optSesEJB = new OptSesEJBBean();
			optSesEJB.setService(tenantID, strCommonIP, strCommonUser);
			msgSesEJB = new MsgSesEJBBean();
			connectionCommon = manager.getConnection("enter", tenantID);
			ts = new Timestamp(System.currentTimeMillis());
			strts = ts.toString();
			String faxcomp=optSesEJB.getOptVal(tenantID,"FAXCOMP");
			String faxUsr=optSesEJB.getOptVal(tenantID,"FaxUser");
			if(faxUsr==null){
				faxUsr="";
			}
			if(faxcomp==null){
				faxcomp="";
			}

			if(faxcomp.equals("T")){
				CallableStatement cs =null;
				// On "T" each joined row with a final send flag ('Y' or 'F') that is not marked
				// 'M' leads to one call of entsp_tsfax_msg with the current timestamp.
				sql="select s.c_id FROM ts_faxforsend as s,ts_fax as f where s.c_id=f.c_id and s.c_dealflag != 'M' and (s.c_sendflag = 'Y' or s.c_sendflag = 'F')";
				PreparedStatement css=connectionCommon.prepareStatement(sql);
				ResultSet rs=css.executeQuery();
				while(rs.next()){
					// The stored-procedure syntax depends on the database name: "ASE" uses
					// "execute dbo.", "ASA" uses "{call DBA.}", and any other database chooses by
					// whether the tenant is empty.
					if ("ASE".equals(strDbname)) {
						cs = connectionCommon.prepareCall(
								"execute dbo.entsp_tsfax_msg '" + strts + "'");
					} else if ("ASA".equals(strDbname)) {
						cs = connectionCommon.prepareCall("{call DBA.entsp_tsfax_msg(?)}");
						cs.setString(1, strts);
					} else {
						if (!"".equals(tenantID)) {
							cs = connectionCommon.prepareCall(	"execute dbo.entsp_tsfax_msg '"+ strts + "'");
						} else {
							cs = connectionCommon.prepareCall("{call DBA.entsp_tsfax_msg(?)}");
							cs.setString(1, strts);
						}
					}
					cs.execute();
					cs.close();
				}
				rs.close();
				css.close();
			}
			else if(faxcomp.equals("G")){
				System.out.println("开始获取3gfax传真发送状态...");
				con = faxBean.getFAXDBCon();
				// Only tasks whose faxStatus is still 'N' or empty are read; a task leaves this
				// set once a final result has been handled and faxStatus set to 'Y'.
				String strsql="select ext2,sender2,status,fax,sendtime from  aofax_send_task where (faxStatus='N' or faxStatus='')  ";
				Statement stmt = con.createStatement();
				ResultSet rtst = stmt.executeQuery(strsql);
				while (rtst.next()) {
					String strTaskID="";
					if (rtst.getString("ext2") == null) {
						// ext2 carries the ts_fax c_id that the send request was tagged with; a
						// missing value becomes 0, which matches no fax.
						strTaskID = "0";
					} else {
						strTaskID = rtst.getString("ext2").toString().trim();
					}
					String strFaxNum="";
					if (rtst.getString("fax") == null) {
						strFaxNum = "";
					} else {
						strFaxNum = rtst.getString("fax").toString().trim();
					}
					String strSubTime="";
					if (rtst.getString("sendtime") == null) {
						strSubTime = "";
					} else {
						strSubTime = rtst.getString("sendtime").toString().trim();
					}
					String strUserID="";
					if (rtst.getString("sender2") == null) {
						strUserID="";
					} else {
						strUserID=rtst.getString("sender2").toString().trim();
					}
					String strStatus="";
					if(rtst.getString("status") == null){
						strStatus="0";
					}else{
						strStatus=rtst.getString("status").toString().trim();
					}
					String strTmpMsg="";
					// sendtime holds whole seconds, so three zeros make milliseconds before
					// formatting the time into the message text.
					Date date = new Date(Long.parseLong(strSubTime+"000"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					strSubTime = sdf.format(date);
					// The platform's final codes are translated into ts_fax codes: 3 (failed)
					// becomes "2", 2 (sent) becomes "3" and 4 (cancelled) becomes "5", matching
					// the labels in getSndFaxLstAll. Each final result notifies the sender and
					// closes the task.
					if(strStatus.equals("3"))//发送失败
					{
						System.out.println("传真发送失败：当前状态为"+strStatus);
						strTmpMsg="您在"+strSubTime+"发送给"+strFaxNum+"的传真发送失败!";
						msgSesEJB.msgSnd(tenantID, "L", "S", "System",strUserID, strTmpMsg, "", "", "", "", "");
						sql="update ts_fax set c_sendstatus = ? where c_id = ?";
						PreparedStatement cs = connectionCommon.prepareStatement(sql);
						cs.setString(1,"2");
						cs.setInt(2, Integer.parseInt(strTaskID));
						cs.executeUpdate();
						cs.close();

						sql="update aofax_send_task set faxStatus = 'Y' where ext2='"+strTaskID+"'";
						Statement st  = con.createStatement();
						st.executeUpdate(sql);
						st.close();
					}
					else//发送成功
					if(strStatus.equals("2"))
					{
						System.out.println("传真发送成功：当前状态为"+strStatus);
						strTmpMsg="您在"+strSubTime+"发送给"+strFaxNum+"的传真发送成功!";
						msgSesEJB.msgSnd(tenantID, "L", "S", "System",strUserID, strTmpMsg, "", "", "", "", "");
						System.out.println("开始为更新ts_fax状态");
						sql = "update ts_fax set c_sendstatus = ? where c_id = ?";
						PreparedStatement cs =connectionCommon.prepareStatement(sql);
						cs.setString(1, "3");
						cs.setInt(2, Integer.parseInt(strTaskID));
						cs.executeUpdate();
						cs.close();
						System.out.println("更新结束");

						sql="update aofax_send_task set faxStatus = 'Y' where ext2='"+strTaskID+"'";
						Statement st  = con.createStatement();
						st.executeUpdate(sql);
						st.close();
					}else if(strStatus.equals("4"))
					{
						System.out.println("传真发送已取消：当前状态为"+strStatus);
						strTmpMsg="您在"+strSubTime+"发送给"+strFaxNum+"的传真发送取消!";
						msgSesEJB.msgSnd(tenantID, "L", "S", "System",strUserID, strTmpMsg, "", "", "", "", "");
						System.out.println("开始为更新ts_fax状态");
						sql = "update ts_fax set c_sendstatus = ? where c_id = ?";
						PreparedStatement cs =connectionCommon.prepareStatement(sql);
						cs.setString(1, "5");
						cs.setInt(2, Integer.parseInt(strTaskID));
						cs.executeUpdate();
						cs.close();
						System.out.println("更新结束");

						sql="update aofax_send_task set faxStatus = 'Y' where ext2='"+strTaskID+"'";
						Statement st  = con.createStatement();
						st.executeUpdate(sql);
						st.close();
					}
					else
					{
						// Any other platform code is copied unchanged and the task stays open, so
						// the next poll sees it again; code "1" shows as "sending" in the send
						// list.
						System.out.println("正在发送传真：当前状态为"+strStatus);
						sql = "update ts_fax set c_sendstatus = ? where c_id = ?";
						PreparedStatement cs =connectionCommon.prepareStatement(sql);
						cs.setString(1,strStatus);
						cs.setInt(2, Integer.parseInt(strTaskID));
						cs.executeUpdate();
						cs.close();
					}
				}
				rtst.close();
				stmt.close();
			}
			else if(!faxcomp.equals("C")){
				PreparedStatement pst;
				try {
					// Other external platforms are asked one by one about faxes in the send folder
					// that have a platform message id but no status yet. Query errors are only
					// printed.
					pst = connectionCommon.prepareStatement("select ff.c_msg_id ,ff.c_from ,ff.c_senddate,ff.c_user from ts_fax as ff where  ff.c_folder='发送传真' and ff.c_msg_id<>'' and c_sendstatus='' ");
					ResultSet result = pst.executeQuery();
					faxBean.setImplement(faxImplFactory(faxcomp));
					while(result.next()){
						faxBean.querySingleFax(tenantID, faxUsr, result.getString(1), result.getString(2), result.getString(3), result.getString(4));
					}
					result.close();
					pst.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			System.out.println("error in FaxInfSesBean-->faxMsg,sql:"+sql);
			log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "faxMsg", ex.getMessage());
			throw new EJBException(new Date()+";03;内部错误;"+ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+tenantID, connectionCommon);
					if(con != null){
						con.close();
					}
			} catch (Exception ex) {
				log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "faxMsg", ex.getMessage());
				throw new EJBException(ex.getMessage());
			}
		}
	}

	/**
	 * Only "F" (case-insensitive) selects Fax99Bean; every other value, including "", gets
	 * MyFaxBean.
	 */
	private static AbstrFaxInterface faxImplFactory(String type){
			if("F".equalsIgnoreCase(type)){
				return new Fax99Bean();
			} else {
				return new MyFaxBean();
			}
	}

	public HashMap getPaperFaxListByUsrID(String tenantID, String userID,
			String inFolder,String state,int pageCount,int pageIndex) {
		// Variant of getFaxLstByUsrID without the trash case and without department fax numbers.
		// An empty userID runs no query and returns an empty page with rowCount "0", and the page
		// goes under "getFaxListAll", not "getFaxLstAll".
		HashMap map = new HashMap();
		Vector v = new Vector();
		Connection conn = null;
		int count=0;
		String sql = "";
		String tmpstrSql="";
		String tmpstrSql1="";
		ArrayList params = new ArrayList();
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			OptSesEJBBean optSesEJB = new OptSesEJBBean();
			String auto_faxadd="";
			if(state.equals("sys")){
				auto_faxadd = optSesEJB.getOptVal(tenantID,"AUTOSETFAXADD");
			}
			conn = manager.getConnection("enter", tenantID);
			if (!userID.equals("")) {
				sql="select * from ts_fax where c_delflg <> '1'  and  (c_folder = ? or ?='' ) ";
				params.add(inFolder);
				params.add(inFolder);
				int j=0;
				StringTokenizer st = new StringTokenizer(userID, ";");
				while(st.hasMoreTokens()){
					String tmpuserid=st.nextToken();
					if(!tmpuserid.equals("")){
						if(j==0){
							tmpstrSql+=" c_user =  ? ";
						}else{
							tmpstrSql += " or c_user =  ? ";
						}
						params.add(tmpuserid);
						j++;
					}
				}
				if(!tmpstrSql.equals("")){
					sql+=" and  ( "+tmpstrSql+" ) ";
				}
				int k=0;
				StringTokenizer stfaxadd = new StringTokenizer(auto_faxadd, ";");
				while(stfaxadd.hasMoreTokens()){
					String tmpfaxadd=stfaxadd.nextToken();
					if(!tmpfaxadd.equals("")){
						if(k==0){
							tmpstrSql1+=" c_faxadd =  ? ";
						}else{
							tmpstrSql1 += " or c_faxadd =  ? ";
						}
						params.add(tmpfaxadd);
						k++;
					}
				}
				if(!tmpstrSql1.equals("")){
					sql+=" and  ( "+tmpstrSql1+" ) ";
				}
				sql+=" order by c_senddate desc ";
				PreparedStatement cs = conn .prepareStatement(sql);
				for(int p=0;p<params.size();p++){
					cs.setString(p+1, (String)params.get(p));
				}
				ResultSet rs = cs.executeQuery();
				while (rs.next()) {
					if( (count>=pageCount*(pageIndex-1)) && (count<pageCount*pageIndex) ){
						v.add(rs.getString("c_user"));
						v.add(rs.getString("c_faxadd"));
						v.add(rs.getString("c_folder"));
						v.add(rs.getString("c_id"));
						v.add(rs.getString("c_from"));
						v.add(rs.getString("c_copycc"));
						v.add(rs.getString("c_subject"));
						v.add(rs.getString("c_body"));
						v.add(rs.getString("c_filenam"));
						v.add(rs.getString("c_size"));
						v.add(rs.getString("c_secretflg"));
						v.add(rs.getString("c_senddate"));
						v.add(rs.getString("c_readflg"));
						v.add(rs.getString("c_audflg"));
						v.add(rs.getString("c_bodytold"));
						v.add(rs.getString("c_wrkflwnum"));
						v.add(rs.getString("c_curbnsnum"));
						v.add(rs.getString("c_innnam"));
					}
					count++;
				}
				rs.close();
				cs.close();
			}
		} catch (Exception ex) {
			System.out.println("FaxInfSesBean-->getPaperFaxListByUsrID-->"+sql);
			log.writeLog("ERROR", strCommonIP, strCommonUser, "FaxInfSesBean", "getPaperFaxListByUsrID", sql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (conn != null)
					manager.freeConnection("enter"+ tenantID, conn);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
		map.put("getFaxListAll", v);
		map.put("rowCount", String.valueOf(count));
		return map;
	}

	/**
	 * Sets the read flag of one fax; the id is bound as text, as in delOneFax.
	 */
	public void setFaxReadFlg(String tenantID,String id, String flag) {
		if(tenantID.equals("")){
			tenantID = "DBA";
		}
		Connection connectionCommon = null;
		String sql="";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))){
			tenantID = "DBA";
		}
		try {
			connectionCommon = manager.getConnection("enter", tenantID);
			sql = " update ts_fax set " +
					"c_readflg = ?" +
					" where c_id = ?";
			PreparedStatement cs = connectionCommon.prepareStatement(sql);
			cs.setString(1, flag);
			cs.setString(2, id);
			cs.executeUpdate();
			cs.close();
		} catch (Exception ex) {
			System.err.println("sql="+sql);
			log.writeLog("ERROR", strCommonIP, strCommonUser, "DocInfSesBean", "setFaxReadFlg", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (connectionCommon != null)
					manager.freeConnection("enter"+ tenantID, connectionCommon);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
	}
}
