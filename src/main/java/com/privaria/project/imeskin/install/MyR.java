package com.privaria.project.imeskin.install;

public class MyR {
	
	public static final int getResValue(String res,String pName){
		Object value = null;
		String[] resName = res.split("\\.");
		Class<?> class1 = null;
		try {
			class1 = Class.forName(pName+".R"+"$"+resName[0]);
			 value = class1.getField(resName[1]).get(class1.newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.valueOf(value.toString());
	}

}
