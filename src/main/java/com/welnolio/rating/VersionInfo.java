/*
 * Returns fixed build identifiers as labelled strings, and main prints a vendor line followed by
 * the module, version, hot-fix number and release date.
 */
package com.welnolio.rating;

public class VersionInfo{


public	static  String getVersion() {
		return "Version:5.2.0.0";
}
				



public	static  String getHotFixNumber() {
		return "HotFix Number:00";
}
				



public static String getReleaseDate(){
  return "Release Date:2010_07_23_134146";


}



public static String getModuleName(){
  return "Rating Server";

}   



					        
public static void main(String[] args) throws Exception{   
     
     System.out.println("Northwind Systems Inc.");
     // Only the module name gets a label here, because each of the other getters returns a string
     // that already starts with its own label.
     System.out.println("Module : " + getModuleName());
     System.out.println(getVersion());
     System.out.println(getHotFixNumber());
     System.out.println(getReleaseDate());


   }   
       
       
    }
