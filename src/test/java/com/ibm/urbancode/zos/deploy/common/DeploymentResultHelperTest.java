/*
 * Each test writes one rollback manifest into a fresh temporary directory, calls
 * DeploymentResultHelper on it, and compares the result as strings built by describe. Together the
 * tests pin down how a resource takes its change and deploy types from its container, how repeated
 * containers merge, and how the deploy-type filter matches. They also cover what a blank filter or
 * a missing manifest gives.
 */
package com.ibm.urbancode.zos.deploy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DeploymentResultHelperTest {

  @TempDir
  Path base;

  /** Writes the manifest of component CMP, version 1.0, in IBM-1047. */
  private String writeManifest(String body) throws Exception {
    // The helper is expected to read the manifest from basePath/deploy/component/version, so this
    // layout has to match the arguments CMP and 1.0 passed in each test.
    Path folder = Files.createDirectories(base.resolve("deploy/CMP/1.0"));
    String xml = "<?xml version=\"1.0\" encoding=\"IBM-1047\"?>\n<manifest>\n" + body + "</manifest>\n";
    // The bytes are encoded with the same IBM-1047 charset that the XML declaration names, so the
    // parser decodes them correctly.
    Files.write(folder.resolve("rollbackManifest.xml"), xml.getBytes("IBM1047"));
    return base.toString();
  }

  /** One line a member: dataset(name) changeType deployType, sorted. */
  private static Set<String> describe(Set<Member> members) {
    // Set equality compares contents only, so the TreeSet just gives a stable, sorted order in
    // failure messages.
    Set<String> lines = new TreeSet<String>();
    for (Member member : members) {
      // String concatenation turns a null field into the text null, which is what the expected
      // strings for A.JCL rely on.
      lines.add(member.getDataSetName() + "(" + member.getName() + ") "
          + member.getChangeType() + " " + member.getDeployType());
    }
    return lines;
  }

  @Test
  public void listsEachDataSetWithItsMembers() throws Exception {
    // PGM1 has no attributes, so it should inherit UPDATE and LOAD from its container. PGM2's own
    // deployType DBRM is expected to win, but its changeType DELETE is expected to give way to the
    // container's UPDATE.
    String basePath = writeManifest(
        "<container name=\"A.LOAD\" changeType=\"UPDATE\" deployType=\"LOAD\">\n"
        + "  <resource name=\"PGM1\"/>\n"
        + "  <resource name=\"PGM2\" deployType=\"DBRM\" changeType=\"DELETE\"/>\n"
        + "</container>\n"
        + "<container name=\"A.JCL\" changeType=\"CREATE\"><resource name=\"JOB1\"/></container>\n");

    Set<DataSet> dataSets = DeploymentResultHelper.getDeployedDataSets(basePath, "CMP", "1.0");

    assertEquals(2, dataSets.size());
    for (DataSet dataSet : dataSets) {
      if (dataSet.getName().equals("A.LOAD")) {
        assertEquals("LOAD", dataSet.getDeployType());
        assertEquals(Set.of("A.LOAD(PGM1) UPDATE LOAD", "A.LOAD(PGM2) UPDATE DBRM"),
            describe(dataSet.getMembers()));
      } else {
        // A.JCL has no deployType attribute, so both the dataset and its member are expected to
        // have a null deploy type.
        assertNull(dataSet.getDeployType());
        assertEquals(Set.of("A.JCL(JOB1) CREATE null"), describe(dataSet.getMembers()));
      }
    }
  }

  @Test
  public void repeatedContainerMergesIntoTheFirstDataSet() throws Exception {
    String basePath = writeManifest(
        "<container name=\"A.LOAD\" changeType=\"UPDATE\" deployType=\"LOAD\"><resource name=\"PGM1\"/></container>\n"
        + "<container name=\"A.LOAD\" changeType=\"CREATE\" deployType=\"JCL\"><resource name=\"PGM2\"/></container>\n");

    Set<DataSet> dataSets = DeploymentResultHelper.getDeployedDataSets(basePath, "CMP", "1.0");

    // Both containers are named A.LOAD, so they should yield a single dataset that keeps the first
    // container's deploy type, LOAD.
    assertEquals(1, dataSets.size());
    DataSet dataSet = dataSets.iterator().next();
    assertEquals("LOAD", dataSet.getDeployType());
    // Each merged member keeps the change and deploy types of the container it came from, so PGM2
    // shows CREATE and JCL.
    assertEquals(Set.of("A.LOAD(PGM1) UPDATE LOAD", "A.LOAD(PGM2) CREATE JCL"),
        describe(dataSet.getMembers()));
  }

  @Test
  public void listsMembersOfOneDeployType() throws Exception {
    String basePath = writeManifest(
        "<container name=\"A.LOAD\" changeType=\"UPDATE\" deployType=\"LOAD\">\n"
        + "  <resource name=\"PGM1\"/>\n"
        + "  <resource name=\"PGM2\" deployType=\"DBRM\"/>\n"
        + "</container>\n"
        + "<container name=\"A.JCL\" changeType=\"CREATE\"><resource name=\"JOB1\" deployType=\"load\"/></container>\n");

    // The filter " Load " is expected to match both LOAD and load, so it is trimmed and compared
    // without regard to case. PGM2 is excluded because its own type, DBRM, overrides the
    // container's LOAD.
    Set<Member> members = DeploymentResultHelper.getMembersByDeployType(basePath, "CMP", "1.0", " Load ");

    assertEquals(Set.of("A.LOAD(PGM1) UPDATE LOAD", "A.JCL(JOB1) CREATE load"), describe(members));
  }

  @Test
  public void blankOrNullDeployTypeGivesNull() throws Exception {
    String basePath = writeManifest("<container name=\"A.LOAD\" deployType=\"LOAD\"><resource name=\"PGM1\"/></container>\n");

    // A filter that is empty after trimming, or a null filter, should give null rather than an
    // empty set.
    assertNull(DeploymentResultHelper.getMembersByDeployType(basePath, "CMP", "1.0", " "));
    assertNull(DeploymentResultHelper.getMembersByDeployType(basePath, "CMP", "1.0", null));
  }

  @Test
  public void missingManifestThrowsFileNotFound() {
    // writeManifest is not called here, so no manifest exists under the temporary directory.
    String basePath = base.toString();

    assertThrows(FileNotFoundException.class,
        () -> DeploymentResultHelper.getDeployedDataSets(basePath, "CMP", "1.0"));
    assertThrows(FileNotFoundException.class,
        () -> DeploymentResultHelper.getMembersByDeployType(basePath, "CMP", "1.0", "LOAD"));
  }
}
