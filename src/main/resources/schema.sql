-- Schema of the fax service (database DBA, in place of the original Sybase owner DBA).
create function getDate() returns datetime(3) return now(3);

create table ts_fax (
	c_user varchar(50), c_faxadd varchar(255), c_folder varchar(50), c_id int primary key,
	c_from varchar(255), c_copycc varchar(255), c_subject varchar(255), c_body text,
	c_filenam varchar(2000), c_size double, c_secretflg varchar(10), c_senddate datetime,
	c_readflg varchar(10), c_audflg varchar(10), c_bodytold text, c_wrkflwnum varchar(50),
	c_curbnsnum varchar(50), c_innnam varchar(255), c_strangeflag varchar(10), c_sendstatus varchar(10),
	c_gesnum varchar(50), c_gesnam varchar(255), c_delflg varchar(10), c_msg_id varchar(100),
	c_not varchar(50), c_printflag varchar(10), c_guid varchar(100), c_trkfolder varchar(255)
);
create table ts_faxforsend (
	c_id int, number varchar(255), c_filename varchar(255), folder varchar(255),
	c_sendflag varchar(1), c_dealflag varchar(1)
);
create table ts_faxforrece (
	c_id int primary key, c_phonenum varchar(255), c_filename varchar(255), c_filesize varchar(20),
	c_recedate datetime, c_wrtotsfax varchar(1) default 'N'
);
create table ts_faxusr (c_faxadd varchar(255), c_remark varchar(255), c_usr varchar(50));
create table ts_fax_log (c_writedate datetime(3), c_tag varchar(10), c_log varchar(1000));
create table ts_sysreg (c_regnum varchar(255));
create table ts_auditing (c_usrid varchar(50), c_audid varchar(50), c_type varchar(1));
create table ts_option (c_name varchar(50) primary key, c_value varchar(1000));
create table ts_msg (
	c_id int auto_increment primary key, c_type varchar(10), c_kind varchar(10), c_from varchar(50),
	c_to varchar(50), c_msg varchar(1000), c_par1 varchar(255), c_par2 varchar(255),
	c_par3 varchar(255), c_par4 varchar(255), c_flag varchar(10), c_date datetime(3)
);
create table ts_dpt (c_dptid varchar(50) primary key, c_fax varchar(255), c_eml varchar(255));
create table ts_usr (c_usrid varchar(50) primary key, c_dptid varchar(50));
create table ts_cofaxparam (
	c_faxno varchar(50) primary key, c_serversadd varchar(255), c_user varchar(50),
	c_password varchar(50), c_lasttime datetime, c_flg varchar(1) default 'N'
);
create table tba_gescod (
	c_gesnum varchar(255) default '',
	c_gesnam varchar(255) default '',
	c_tratel varchar(255) default '',
	c_ex5 varchar(255) default '',
	c_f04 varchar(255) default '',
	c_f05 varchar(255) default '',
	c_f06 varchar(255) default '',
	c_f07 varchar(255) default '',
	c_f08 varchar(255) default '',
	c_f09 varchar(255) default '',
	c_f10 varchar(255) default '',
	c_f11 varchar(255) default '',
	c_f12 varchar(255) default '',
	c_f13 varchar(255) default '',
	c_f14 varchar(255) default '',
	c_f15 varchar(255) default '',
	c_f16 varchar(255) default '',
	c_gestyp varchar(255) default '',
	c_geslev varchar(255) default '',
	c_f19 varchar(255) default '',
	c_f20 varchar(255) default '',
	c_f21 varchar(255) default '',
	c_f22 varchar(255) default '',
	c_f23 varchar(255) default '',
	c_f24 varchar(255) default '',
	c_f25 varchar(255) default '',
	c_f26 varchar(255) default '',
	c_f27 varchar(255) default '',
	c_f28 varchar(255) default '',
	c_f29 varchar(255) default '',
	c_f30 varchar(255) default '',
	c_f31 varchar(255) default '',
	c_f32 varchar(255) default '',
	c_f33 varchar(255) default '',
	c_f34 varchar(255) default '',
	c_f35 varchar(255) default ''
);
create table tba_gesconman (
	c_gesnum varchar(255) default '',
	c_connam varchar(255) default '',
	c_confax varchar(255) default '',
	c_f03 varchar(255) default '',
	c_f04 varchar(255) default '',
	c_f05 varchar(255) default '',
	c_f06 varchar(255) default '',
	c_f07 varchar(255) default '',
	c_f08 varchar(255) default '',
	c_f09 varchar(255) default '',
	c_f10 varchar(255) default '',
	c_f11 varchar(255) default '',
	c_f12 varchar(255) default '',
	c_f13 varchar(255) default '',
	c_f14 varchar(255) default '',
	c_f15 varchar(255) default '',
	c_f16 varchar(255) default '',
	c_f17 varchar(255) default '',
	c_f18 varchar(255) default '',
	c_f19 varchar(255) default '',
	c_f20 varchar(255) default '',
	c_f21 varchar(255) default '',
	c_f22 varchar(255) default '',
	c_f23 varchar(255) default '',
	c_f24 varchar(255) default '',
	c_f25 varchar(255) default '',
	c_f26 varchar(255) default '',
	c_f27 varchar(255) default '',
	c_f28 varchar(255) default ''
);
create table tba_usrges (
	c_stfnum varchar(255) default '',
	c_gesnum varchar(255) default '',
	c_f02 varchar(255) default '',
	c_f03 varchar(255) default '',
	c_stfnam varchar(255) default '',
	c_f05 varchar(255) default '',
	c_f06 varchar(255) default '',
	c_f07 varchar(255) default ''
);
create table tbi_docInf (
	c_id varchar(255) default '',
	c_dir varchar(255) default '',
	c_lbl varchar(255) default '',
	c_oprid varchar(255) default '',
	c_filnam varchar(255) default '',
	c_f05 varchar(255) default '',
	c_f06 varchar(255) default '',
	c_f07 varchar(255) default '',
	c_f08 varchar(255) default '',
	c_f09 varchar(255) default '',
	c_f10 varchar(255) default '',
	c_f11 varchar(255) default '',
	c_f12 varchar(255) default '',
	c_f13 varchar(255) default '',
	c_f14 varchar(255) default '',
	c_f15 varchar(255) default '',
	c_f16 varchar(255) default '',
	c_f17 varchar(255) default '',
	c_f18 varchar(255) default '',
	c_f19 varchar(255) default '',
	c_f20 varchar(255) default '',
	c_f21 varchar(255) default '',
	c_f22 varchar(255) default '',
	c_f23 varchar(255) default '',
	c_f24 varchar(255) default '',
	c_f25 varchar(255) default '',
	c_f26 varchar(255) default '',
	c_f27 varchar(255) default '',
	c_f28 varchar(255) default '',
	c_f29 varchar(255) default '',
	c_f30 varchar(255) default '',
	c_f31 varchar(255) default '',
	c_f32 varchar(255) default '',
	c_f33 varchar(255) default '',
	c_f34 varchar(255) default '',
	c_f35 varchar(255) default '',
	c_f36 varchar(255) default '',
	c_f37 varchar(255) default '',
	c_f38 varchar(255) default '',
	c_f39 varchar(255) default '',
	c_f40 varchar(255) default '',
	c_f41 varchar(255) default ''
);
create table tbi_oprprm (c_subnum varchar(255), c_usr varchar(50), c_dspall varchar(1), c_dspslf varchar(1));
create table tbr_gestrk (
	c_gesnum varchar(50), c_gesnam varchar(255), c_gesconnam varchar(255), c_gestyp varchar(50),
	c_geslev varchar(50), c_stfnum varchar(255), c_stfnam varchar(255), c_trkdat datetime,
	c_trkmtd varchar(50), c_trksta varchar(10), c_faxfrm varchar(255), c_subjct varchar(255),
	c_trkytp varchar(10), c_filename varchar(255), c_faxid varchar(255), c_direct varchar(10),
	c_dtlid varchar(100)
);
create table tbr_gestrkdtl (c_dtlid varchar(100) primary key, c_body text);

insert into ts_option values ('FAXCOMP', 'T'), ('AUTOSETFAXADD', ''), ('FaxUser', '');

delimiter //
create procedure entsp_tsfax_findAllSndEx(in p_usr varchar(50), in p_faxadd varchar(1000))
	select * from ts_fax where c_user = p_usr and c_folder = '发送传真' and c_delflg <> '1'
		and (ifnull(p_faxadd, '') = '' or instr(concat(';', p_faxadd, ';'), concat(';', c_faxadd, ';')) > 0)
	order by c_senddate desc//
create procedure entsp_tsfax_findAllEx(in p_usr varchar(50), in p_faxadd varchar(1000))
	select * from ts_fax where c_user <> p_usr and c_folder = '发送传真' and c_delflg <> '1'
		and (ifnull(p_faxadd, '') = '' or instr(concat(';', p_faxadd, ';'), concat(';', c_faxadd, ';')) > 0)
	order by c_senddate desc//
create procedure entsp_tsfax_findAllRecEx(in p_usr varchar(50))
	select * from ts_fax where c_user = p_usr and c_folder = '接收传真' and c_delflg <> '1'
	order by c_senddate desc//
create procedure entsp_tsfaxforsend_fndfaxsndflg(in p_id int)
	select * from ts_faxforsend where c_id = p_id//
create procedure entsp_tsfax_findOne(in p_id int)
	select * from ts_fax where c_id = p_id//
create procedure entsp_tsfax_findAllFax(in p_faxadd varchar(1000))
	select distinct c_from, c_user from ts_fax where c_folder = '接收传真'
		and (ifnull(p_faxadd, '') = '' or instr(concat(';', p_faxadd, ';'), concat(';', c_faxadd, ';')) > 0)//
create procedure entsp_tsfaxusr_delbyUsr(in p_usr varchar(50))
	delete from ts_faxusr where c_usr = p_usr//
create procedure entsp_tsfaxusr_addbyfax(in p_fax varchar(255), in p_remark varchar(255), in p_usr varchar(50))
	insert into ts_faxusr (c_faxadd, c_remark, c_usr) values (p_fax, p_remark, p_usr)//
create procedure entsp_tsfax_updbyUsr(in p_usr varchar(50), in p_fax varchar(255))
	update ts_fax set c_user = p_usr where c_from = p_fax and c_folder = '接收传真'//
create procedure entsp_tsfaxforsend_addOneEx(in p_id int, in p_number varchar(255), in p_file varchar(255), in p_folder varchar(255))
	insert into ts_faxforsend values (p_id, p_number, p_file, p_folder, 'N', 'N')//
create procedure entsp_tsfax_faxAud(in p_id int, in p_flag varchar(10))
	update ts_fax set c_audflg = p_flag where c_id = p_id//
create procedure entsp_tssysreg_getAll()
	select * from ts_sysreg//
create procedure entsp_tsfax_delOne(in p_id int)
	delete from ts_fax where c_id = p_id//
create procedure entsp_tsfax_msg(in p_ts varchar(30))
begin
	insert into ts_msg (c_type, c_kind, c_from, c_to, c_msg, c_flag, c_date)
		select 'L', 'S', 'System', f.c_user,
			concat('您在', f.c_senddate, '发送给', s.number, '的传真', if(s.c_sendflag = 'Y', '发送成功!', '发送失败!')),
			'', p_ts
		from ts_faxforsend s join ts_fax f on s.c_id = f.c_id
		where s.c_dealflag <> 'M' and s.c_sendflag in ('Y', 'F');
	update ts_faxforsend set c_dealflag = 'M' where c_dealflag <> 'M' and c_sendflag in ('Y', 'F');
end//
delimiter ;
