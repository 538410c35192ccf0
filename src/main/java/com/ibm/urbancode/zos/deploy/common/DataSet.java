package com.ibm.urbancode.zos.deploy.common;

import java.util.HashSet;
import java.util.Set;

/**
 * One dataset named by a container tag of the manifest, with the members deployed into it.
 */
public class DataSet {

  private String name;
  private String deployType;
  private Set<Member> members = new HashSet<Member>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDeployType() {
    return deployType;
  }

  public void setDeployType(String deployType) {
    this.deployType = deployType;
  }

  public Set<Member> getMembers() {
    return members;
  }

  public void addMember(Member member) {
    members.add(member);
  }
}
