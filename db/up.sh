#!/usr/bin/env bash
# Brings MariaDB up for the fax service: installs it where missing, starts it where not running,
# makes the login that the settings name and (re)creates the databases DBA and aofax (3G platform stand-in).
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mariadbd-safe >/dev/null 2>&1 &)
	for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
user=$(sed -n 's/^enterDBA.user=//p' src/main/resources/entsoft.properties)
pass=$(sed -n 's/^enterDBA.password=//p' src/main/resources/entsoft.properties)
mariadb <<SQL
drop database if exists DBA; create database DBA character set utf8mb4;
drop database if exists aofax; create database aofax character set utf8mb4;
create user if not exists '$user'@'localhost' identified by '$pass';
create user if not exists '$user'@'127.0.0.1' identified by '$pass';
grant all on DBA.* to '$user'@'localhost'; grant all on DBA.* to '$user'@'127.0.0.1';
grant all on aofax.* to '$user'@'localhost'; grant all on aofax.* to '$user'@'127.0.0.1';
SQL
mariadb DBA < src/main/resources/schema.sql
mariadb aofax < stubs/aofax.sql
echo "MariaDB is up: databases DBA and aofax loaded"
