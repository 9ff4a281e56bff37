/*
 * Holds one row of the folder list: a display name, a type tag ("Folder" or "Parent Directory")
 * and the full path. Rows sort by name, ignoring case.
 */
package com.evtero.notasplus;

import java.io.File;

public class ExploradorItem implements Comparable<ExploradorItem>{
	private String name;
	private String data;
	private String path;
	
	public ExploradorItem(String n,String d, String p)
	{
		name = n;
		data = d; 
		path = p; //el path es la ruta completa del elemento
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean isTxt() { 
		
		return (name.endsWith(".txt")) ? true : false;
	}
	
	// Si el path no es un directorio se devuelve true
	public boolean hasTxts() {
		
		// Starts as true, so any path that is not a directory reports true.
		boolean tieneTxts = true;
		File este = new File(path);
		if (este.isDirectory()) {
			tieneTxts = false;
			File hijos[] = este.listFiles();
	        // If the listing fails, the result stays false.
	        if (hijos != null) {
	            for (File hijo : hijos) {
	            	if( hijo.getName().endsWith(".txt"))
	    				{
	    					tieneTxts = true;
	    					break;
	    				}        
	            	}
	        	}
			}
            
		return tieneTxts;
	}
	
	public String getData()
	{
		return data;
	}
	
	public String getPath() {
		
		return path;
	}
	
	public int compareTo(ExploradorItem o) {
	if(this.name != null) {
		// Compares lowercase names, so "b" sorts after "Apple". A null name on this item throws
		// IllegalArgumentException.
		return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
		}
	else {
		throw new IllegalArgumentException();
		}
	}
	
}
