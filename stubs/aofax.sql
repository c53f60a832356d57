-- Stand-in: the tables of the 3G fax platform's own database (the platform is a device, not rebuilt).
create table aofax_send_task (
	taskid int auto_increment primary key, ext2 varchar(50), sender2 varchar(50), fax varchar(255),
	subject varchar(255), faxfile varchar(2000), status varchar(10), faxStatus varchar(1), sendtime bigint
);
create table aofax_recv_task (
	taskid int auto_increment primary key, fax varchar(255), recvtime bigint, faxfile varchar(1000),
	readflag varchar(1) default '0'
);
