/*
 * Stand-in for the human-task service's organizational entity (the service can't be had): lists
 * of user names and group names.
 */
package org.ow2.orchestra.ws_ht;

import java.util.ArrayList;
import java.util.List;

public class TOrganizationalEntity {

  private final Users users = new Users();

  private final Groups groups = new Groups();

  public Users getUsers() {
    return users;
  }

  public Groups getGroups() {
    return groups;
  }

  /** A list of user names. */
  public static class Users {

    private final List<String> user = new ArrayList<String>();

    public List<String> getUser() {
      return user;
    }
  }

  /** A list of group names. */
  public static class Groups {

    private final List<String> group = new ArrayList<String>();

    public List<String> getGroup() {
      return group;
    }
  }
}
