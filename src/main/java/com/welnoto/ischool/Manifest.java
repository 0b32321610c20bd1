/*
 * Permission name strings kept as constants in a nested class.
 */
package com.welnoto.ischool;

public final class Manifest 
{
    public static final class permission {
    	public static final String ischool = "com.hkyc.shouxinparent.ischool";
    	/**
    	 * Extends the ischool value with a permission suffix.
    	 */
    	public static final String MIPUSH_RECEIVE = "com.hkyc.shouxinparent.ischool.permission.MIPUSH_RECEIVE";
       
    }
    
   
}
