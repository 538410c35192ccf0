package com.ibm.urbancode.zos.deploy.common;

/**
 * One member named by a resource tag of the manifest, with the dataset it was deployed into.
 */
public class Member {

  private String name;
  private String dataSetName;
  private String changeType;
  private String deployType;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDataSetName() {
    return dataSetName;
  }

  public void setDataSetName(String dataSetName) {
    this.dataSetName = dataSetName;
  }

  public String getChangeType() {
    return changeType;
  }

  public void setChangeType(String changeType) {
    this.changeType = changeType;
  }

  public String getDeployType() {
    return deployType;
  }

  public void setDeployType(String deployType) {
    this.deployType = deployType;
  }
}
