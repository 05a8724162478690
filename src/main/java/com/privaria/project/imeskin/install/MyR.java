/*
 * Resolves a resource id from a "type.name" string, e.g. "id.enableIME", by reflecting on the
 * given package's R$type class.
 */
package com.privaria.project.imeskin.install;

public class MyR {
	
	public static final int getResValue(String res,String pName){
		Object value = null;
		String[] resName = res.split("\\.");
		Class<?> resClass = null;
		try {
			resClass = Class.forName(pName+".R$"+resName[0]);
			 value = resClass.getField(resName[1]).get(resClass.newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.valueOf(value.toString());
	}

}
