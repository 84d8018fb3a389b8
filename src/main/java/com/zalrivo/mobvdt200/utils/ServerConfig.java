/*
 * Holds service address strings set one by one while a server configuration is loaded. It also
 * holds an ordered list of servers that callers walk with nextServer and rewind with
 * resetServerIndex.
 */
package com.zalrivo.mobvdt200.utils;

import java.util.ArrayList;

/**SERVER服务器地址数据*/
public class ServerConfig {
	private String support;
	private String update;
	private String maxiCloud;
	private String msgPush;
	/**远程程序服务*/
    private String remoteProgram;
    /**诊断软件程序服务*/
    private String diagProgramSvr;
    /**诊断软件程序文件服务*/
    private String diagProgramFileSvr;

    private String updateCheck;
    private String dataLoggingChat;
    private String dataLoggingFtp;
    private String dataLoggingFtpCheck;

    private String uploadFtp;
    private String troubleCodeSvr;
    private String attachServerPath;
    
    private String smsRegServer;
    /**
     * Created on the first addServer call; it keeps insertion order and any duplicates.
     */
    private ArrayList<String> servers; 
    
    /**
     * Position of the next entry that nextServer returns.
     */
    private int serverIndex = 0;
    private String authSvr;
    private String cloudData;
    private String auth;

    public void setAttachServerPath(String attachServerPath) {
    	this.attachServerPath = attachServerPath;
    }

    /**
     * Rewinds the cursor so nextServer starts again from the first server.
     */
    public void resetServerIndex() {
    	this.serverIndex = 0;
    }
    
    /**
     * Returns each server once in insertion order, then null until reset. With [A, B] the calls
     * give A, B, null. It also returns null if no server was added.
     */
    public String nextServer() {
    	String server = null;
    	if(servers!=null&&servers.size()>0) {
    		if(serverIndex<servers.size()) {
    			server = servers.get(serverIndex);
    			serverIndex++;
    		}
    	}
    	return server;
    }
	
    public void addServer(String server) {
    	if(this.servers==null) {
    		this.servers = new ArrayList<String>();
    	}
    	this.servers.add(server);
    }
    
    public void setDataLoggingChat(String dataLoggingChat) {
        this.dataLoggingChat = dataLoggingChat;
    }

    public void setDataLoggingFtp(String dataLoggingFtp) {
        this.dataLoggingFtp = dataLoggingFtp;
    }

    public void setUploadFtp(String uploadFtp) {
        this.uploadFtp = uploadFtp;
    }

    public void setRemoteProgram(String remoteProgram) {
        this.remoteProgram = remoteProgram;
    }

    public void setDiagProgramSvr(String diagProgramSvr) {
        this.diagProgramSvr = diagProgramSvr;
    }

    public void setDiagProgramFileSvr(String diagProgramFileSvr) {
        this.diagProgramFileSvr = diagProgramFileSvr;
    }

    public void setSmsRegServer(String smsRegServer) {
        this.smsRegServer = smsRegServer;
    }

    public void setMaxiCloud(String maxiCloud) {
        this.maxiCloud = maxiCloud;
    }

    public void setUpdateCheck(String updateCheck) {
        this.updateCheck = updateCheck;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setMsgPush(String msgPush) {
        this.msgPush = msgPush;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public void setTroubleCodeSvr(String troubleCodeSvr) {
        this.troubleCodeSvr = troubleCodeSvr;
    }

    public void setDataLoggingFtpCheck(String dataLoggingFtpCheck) {
        this.dataLoggingFtpCheck = dataLoggingFtpCheck;
    }

    public void setAuthSvr(String authSvr) {
        this.authSvr = authSvr;
    }

    public void setCloudData(String cloudData) {
        this.cloudData = cloudData;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
