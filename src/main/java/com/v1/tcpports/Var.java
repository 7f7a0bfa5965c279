/*
 * Constants shared by the database helper and the provider, naming the bundled database file, its
 * port table and the columns they read.
 */
package com.v1.tcpports;

public interface Var {
	static final String DATABASE_NAME="tcpports.db";
	static final String TABLE_Name="portlist";
	
	static final String col_ID="_id";
	static final String col_port="port";
	static final String col_udp="udp";
	static final String col_description="description";
	static final String col_status="status";
	static final String col_fav="fav";
	static final String col_tcp="tcp";
	
	static final String prefsFile = "myAppPrefs";
}
