/*
 * Reads the rollback manifest that a deployment left for one component version and returns what it
 * records: either every container as a DataSet with its members, or only the members of one deploy
 * type. Both public methods build the same manifest path, open it as a file stream, hand the
 * stream to a new RollbackManifestParser and close the stream in a finally block, so the parser
 * never has to close it.
 */
package com.ibm.urbancode.zos.deploy.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

public class DeploymentResultHelper {

  // Constants
  private static final String ADDITIONAL_FOLDER_FOR_BASE_PATH = "deploy";
  
  private static final String rollbackManifestFileName = "rollbackManifest.xml";

  public static Set<DataSet> getDeployedDataSets(String deployBasePath,
      String componentName, String versionName)
      throws IOException, XMLStreamException {
    
    Set<DataSet> deployedDatasets = null;

    // determine absolute path to rollbackManifest.xml file
    InputStream rollbackInputStream = null;
    try {
      // A missing manifest reaches the caller as FileNotFoundException; no empty result is
      // substituted.
      rollbackInputStream = new FileInputStream(getRollbackManifestPath(
        deployBasePath, componentName, versionName));
      deployedDatasets = new RollbackManifestParser().parseDeployedDatasets(rollbackInputStream);
      
    } catch (FileNotFoundException fileNotFoundException) {
      throw fileNotFoundException;
    } finally {
      if (null != rollbackInputStream) {
        try {
          rollbackInputStream.close();
        } catch (IOException e) {
          throw e;
        }
      }
    }
    return deployedDatasets;
  }
  
  public static Set<Member> getMembersByDeployType(String deployBasePath,
      String componentName, String versionName, String deployType)
        throws IOException, XMLStreamException {
    
    Set<Member> deployedMembers = null;

    // determine absolute path to rollbackManifest.xml file
    InputStream rollbackInputStream = null;
    try {
    	rollbackInputStream = new FileInputStream(getRollbackManifestPath(
    	       deployBasePath, componentName, versionName));
      // A null or blank deployType makes the parser return null, and that null is passed straight
      // back to the caller.
      deployedMembers = new RollbackManifestParser().parseMembersByDeployType(rollbackInputStream, deployType);
      
    } catch (FileNotFoundException fileNotFoundException) {
      throw fileNotFoundException;
    } finally {
      if (null != rollbackInputStream) {
        try {
          rollbackInputStream.close();
        } catch (IOException e) {
          throw e;
        }
      }
    }
    return deployedMembers;
  }
  
  
  private static String getRollbackManifestPath(String deployBasePath,
      String componentName, String versionName) {
    // For example, base /var/ucd, component APP and version 1.2 give
    // /var/ucd/deploy/APP/1.2/rollbackManifest.xml on a system whose separator is a slash.
    return deployBasePath + File.separator
        + ADDITIONAL_FOLDER_FOR_BASE_PATH + File.separator + componentName
        + File.separator + versionName + File.separator
        + rollbackManifestFileName;
  }
}
