/*
 * Prints what was deployed for one component version, using DeploymentResultHelper with the base
 * path, component and version from the first three arguments. With a fourth argument it prints a
 * flat list of the members whose deploy type matches it. Otherwise it prints each dataset followed
 * by its members, indented. A null result from the helper is printed as the word null.
 */
import java.util.Set;

import com.ibm.urbancode.zos.deploy.common.DataSet;
import com.ibm.urbancode.zos.deploy.common.DeploymentResultHelper;
import com.ibm.urbancode.zos.deploy.common.Member;

/**
 * Example: prints what was deployed for one component version.
 * Usage: ListDeployed basePath component version [deployType]
 */
public class ListDeployed {

  public static void main(String[] args) throws Exception {
    // A fourth argument switches to the filtered member list; any arguments after it are ignored.
    if (args.length > 3) {
      Set<Member> members = DeploymentResultHelper.getMembersByDeployType(args[0], args[1], args[2], args[3]);
      if (null == members) {
        System.out.println("null");
        return;
      }
      for (Member member : members) {
        printMember("", member);
      }
      return;
    }
    Set<DataSet> dataSets = DeploymentResultHelper.getDeployedDataSets(args[0], args[1], args[2]);
    if (null == dataSets) {
      System.out.println("null");
      return;
    }
    for (DataSet dataSet : dataSets) {
      System.out.println(dataSet.getName() + " deployType=" + dataSet.getDeployType());
      for (Member member : dataSet.getMembers()) {
        printMember("  ", member);
      }
    }
  }

  private static void printMember(String indent, Member member) {
    System.out.println(indent + member.getDataSetName() + "(" + member.getName() + ") changeType="
        + member.getChangeType() + " deployType=" + member.getDeployType());
  }
}
