package com.sohu.inputmethod.internet;

import java.util.ArrayList;

/*
 * Class ModifyDictWork ---------------------------------
 * --
 * ModifyDictWork implement - in SingletonPatten 
 */
public class BackgroundService$ModifyDictWork {
	
	private ArrayList works = new ArrayList();
	private static BackgroundService$ModifyDictWork instance;
	/*
	 *  Private constructor
	 */
	private BackgroundService$ModifyDictWork() {        
    }
    /*
     *  Singleton implement
     */
    public static BackgroundService$ModifyDictWork getInstance() {
        if (instance == null) {
            instance = new BackgroundService$ModifyDictWork();
        }
        return (instance);
    }
	/**
	 * To add new work, unless a work of the same type is already there
	 * 
	 * @param req
	 *            to work on
	 */
    public void addWork(Request req) {
		// Works are unique by type. The first work of a type is kept and later ones are dropped.
		for(Object obj : works)
			if(((Request)obj).type == req.type) return;
		
		works.add(req);
	}
    /**
	 * Runs the dict operation of all works and clears them
	 * 
	 * @return always true
	 */
	public boolean runAll() {
		// A work without dictOperate is skipped, but the clear below still removes it.
		for(Object obj : works) {
			Request req = (Request) obj;
			if(req.dictOperate != null)
				req.dictOperate.operate(req);
		}
		works.clear();
		return true;
	}
}
