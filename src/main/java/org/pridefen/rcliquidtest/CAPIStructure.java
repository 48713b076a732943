/*
 * Holds values shared between screens in the process-wide Application object: the XML file name,
 * respondent ID, current data row and whole DOM dataset, each set and read through plain
 * accessors.
 */
package org.pridefen.rcliquidtest;

import android.app.Application;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CAPIStructure extends Application {
    
    String serverName = "";
    String databaseName = "";
    String userName = "";
    String password = "";
    String xmlFilename;
    String respID;
    Element eleRow;
    Document gdoc;
    
    public void setXMLFileName(String filename) {
    	xmlFilename = filename;
    }
    
    /**
     * Each getter returns null until its setter has been called.
     */
    public String getXMLFileName() {
    	return xmlFilename;
    }
    
    public void setRespID(String respno) {
    	respID = respno;
    }
    
    public String getRespID() {
    	return respID;
    }
    
    public Element getDataRow() {
        return eleRow;
    }
    
    public void setDataRow(Element row) {
    	eleRow = row;
    }
    
    public Document getDataset() {
        return gdoc;
    }
    
    public void setDataSet(Document dataset) {
    	gdoc = dataset;
    }
    

}
