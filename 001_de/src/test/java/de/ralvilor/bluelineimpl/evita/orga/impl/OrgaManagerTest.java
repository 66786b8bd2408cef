/*
 * Exercises the organisation store through an OrgaManager fetched once per class, then starts a
 * fresh DocumentServer and session to check what was actually persisted. The main test stores
 * units, a role, a user-role link and a group. It then passes the metadata lock between two
 * managers: the holder must release it before the other can take it. Finally it marks entries
 * deleted so they vanish on the next start. Further tests cover a quote in a member name, deleted
 * users freeing their login, and the id counter read through DBHandler.getNewId.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import static org.junit.Assert.*;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.ITASystem;
import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.WithSession;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users, roles, units and groups stored through getSecurity().getOrgaManager() and read back by a
 * DocumentServer started afterwards, and the rules they rest on.
 */
public class OrgaManagerTest extends WithSession {

  private static OrgaManager orga;

  @BeforeClass
  public static void orgaManager() throws Exception {
    orga = server.getSecurity().getOrgaManager();
  }

  @Test
  public void storedOrganisationComesBack() throws Exception {
    ITASystem system = (ITASystem) session.getSystem();
    Unit top = new Unit();
    top.setSystem(system);
    top.setName("Top");
    orga.storeUnit(top);
    Unit sub = new Unit();
    sub.setSystem(system);
    sub.setName("Sub");
    orga.storeUnit(sub);
    // The parent link is set only after both units are stored and is written by its own call,
    // storeUnitUnitRelation; the reload later checks it through getParent.
    sub.setParent(top);
    orga.storeUnitUnitRelation(sub);
    Role role = new Role();
    role.setSystem(system);
    role.setName("Clerk");
    role.setUnit(sub);
    orga.storeRole(role);
    // storeRole writes the role itself, while its link to the unit is written separately by
    // storeRoleUnitRelation, read back through getRole(...).getUnit().
    orga.storeRoleUnitRelation(role);
    // The existing user with id 0001 serves as member of both the role and the group, so no user
    // has to be created here.
    User admin = (User) server.getUser(session, "0001");
    orga.addUserToRole(role, admin);
    Group group = new Group(system.getId(), null, "Group", "Team", null);
    orga.storeGroup(group);
    GroupRelation member = new GroupRelation();
    member.setSystemID(system.getId());
    // The group's GUID is read only after storeGroup, so the group must be stored before this
    // relation is built.
    member.setGroupID(group.getGUID());
    member.setUserID(admin.getId());
    member.setType("Person");
    member.setName(admin.getLogin());
    orga.storeGroupRelation(member);
    // Locking before the second server starts lets the test show that another DocumentServer's
    // manager sees the lock: its lockMetaData must throw and report admin as holder.
    orga.lockMetaData(session);

    // A new server reads everything from storage, so the checks below test persistence rather than
    // objects held by this server.
    DocumentServer next = standIns.documentServer();
    Session nextSession = (Session) standIns.login(next);
    assertEquals("Top", ((Unit) next.getUnit(nextSession, sub.getId())).getParent().getName());
    assertEquals("Sub", next.getRole(nextSession, role.getId()).getUnit().getName());
    assertEquals("Clerk", nextSession.getRole(role.getId()).getName());
    // Index 0 is the stored group, which holds only while the logged-in user belongs to no other
    // group.
    assertEquals(group.getGUID(), nextSession.getGroups()[0].getGUID());
    OrgaManager nextOrga = next.getSecurity().getOrgaManager();
    try {
      nextOrga.lockMetaData(nextSession);
      fail("metadata locked twice");
    } catch (BlueLineException e) {
      assertEquals("admin", nextOrga.getLockingUser());
    }
    // The second manager can lock only after the first one unlocks; then checkLock from the first
    // session answers false because the lock belongs to the other session.
    orga.unlockMetaData(session);
    nextOrga.lockMetaData(nextSession);
    assertFalse(orga.checkLock(session));
    nextOrga.unlockMetaData(nextSession);

    // The relation and group are removed, while role and unit are marked deleted and stored again;
    // a third start must not return them, and getGroups then answers null rather than an empty
    // array.
    orga.deleteUserRoleRelation(admin, role);
    orga.deleteGroup(group);
    role.setDeleted(true);
    orga.storeRole(role);
    sub.setDeleted(true);
    orga.storeUnit(sub);
    next = standIns.documentServer();
    nextSession = (Session) standIns.login(next);
    assertNull(next.getRole(nextSession, role.getId()));
    assertNull(next.getUnit(nextSession, sub.getId()));
    assertNull(nextSession.getRole(role.getId()));
    assertNull(nextSession.getGroups());
  }

  @Test
  public void quoteInMemberName() throws Exception {
    Group group = new Group(session.getSystem().getId(), null, "Group", "Quotes", null);
    orga.storeGroup(group);
    GroupRelation member =
        new GroupRelation(session.getSystem().getId(), "0002", "Person", "d'Arc", group.getGUID());
    // Storing the same relation twice must leave exactly one entry for child 0002, so a repeated
    // store neither fails on the quote nor adds a row.
    orga.storeGroupRelation(member);
    orga.storeGroupRelation(member);
    assertEquals(1, orga.getGroupsForChild("Person", "0002").size());
    orga.deleteGroupRelation(member);
    orga.deleteGroup(group);
  }

  @Test
  public void userMarkedDeleted() throws Exception {
    User bob = newUser("bob");
    orga.storeUser(bob);
    // deleteUser keeps the record but prefixes its attributes with DELETED:, and both this server
    // and a new one then answer null for that id.
    orga.deleteUser(bob);
    assertTrue(bob.getAttributes().startsWith("DELETED:"));
    assertNull(server.getUser(session, bob.getId()));
    DocumentServer next = standIns.documentServer();
    assertNull(next.getUser(standIns.login(next), bob.getId()));
    // the login name of a deleted user is free again, that of a valid one is not
    User bob2 = newUser("bob");
    orga.storeUser(bob2);
    // The same login gets a new id once the first user is deleted, but a second store of that
    // login while bob2 is valid is refused.
    assertFalse(bob2.getId().equals(bob.getId()));
    try {
      orga.storeUser(newUser("bob"));
      fail("login name stored twice");
    } catch (BlueLineException e) {
      // expected
    }
  }

  @Test
  public void idCounters() throws Exception {
    ISeratioConnection seratio = seratioConnection();
    // the stored value is the last id given out; the next one is zero-padded to four digits
    seratio.executeUpdate("INSERT INTO [8000] ([90008001], [90008002]) VALUES ('90009998', '0009')");
    // Worked example: stored 0009 gives 0010 and writes it back, so the next call gives 0011.
    assertEquals("0010", DBHandler.getNewId(seratio, "90009998"));
    assertEquals("0011", DBHandler.getNewId(seratio, "90009998"));
    // the counter table's columns by the metadata, counted from 1 as in JDBC
    ResultSet rs = seratio.executeQuery("SELECT [90008001], [90008002] FROM [8000]");
    ResultSetMetaData meta = rs.getMetaData();
    // The name of the last column, found again with findColumn, gives 2, so the two columns are
    // numbered 1 and 2.
    assertEquals(2, rs.findColumn(meta.getColumnName(meta.getColumnCount())));
    rs.close();
    // without a counter row every call answers 0001 and nothing is written
    assertEquals("0001", DBHandler.getNewId(seratio, "90009999"));
    assertEquals("0001", DBHandler.getNewId(seratio, "90009999"));
    // With 9999 stored the next id would need five digits, so it is refused with a message
    // containing too large.
    seratio.executeUpdate("UPDATE [8000] SET [90008002] = '9999' WHERE [90008001] = '90009998'");
    try {
      DBHandler.getNewId(seratio, "90009998");
      fail("id above 9999");
    } catch (BlueLineException e) {
      assertTrue(e.getMessage().indexOf("too large") > -1);
    }
    // A non-numeric stored value is refused with a message containing invalid.
    seratio.executeUpdate("UPDATE [8000] SET [90008002] = 'x' WHERE [90008001] = '90009998'");
    try {
      DBHandler.getNewId(seratio, "90009998");
      fail("id not numeric");
    } catch (BlueLineException e) {
      assertTrue(e.getMessage().indexOf("invalid") > -1);
    }
  }

  /**
   * Builds an unsaved user with only a system and a login; the id compared in userMarkedDeleted
   * exists only after storeUser.
   */
  private static User newUser(String login) {
    User user = new User();
    user.setSystem(session.getSystem());
    user.setLogin(login);
    return user;
  }
}
