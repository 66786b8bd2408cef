/*
 * Holds the numeric op and zop codes of the message protocol, plus four range tests that sort an
 * op code into order, reply, document or data. The ranges are inclusive, adjacent and disjoint,
 * and together span 0x00 to 0x63, so any value outside that span fails all four tests. The tests
 * are static and keep no state, so callers such as DataBlock.appendData use them directly to
 * decide how to treat a header's op code.
 */
package de.ralvalix.ita.lowlevel;

/**
 * This class defines constants for all known op codes and zop codes as given
 * by INTUITIV.
 * Additionally op code ranges are defined and their checking methods.
 * Finally this class stores the INTUITIV key.
 */

public class OperationCodes {

  /**
   * Each LOW is one above the previous HIGH; for example, 0x31 ends the orders and 0x32 begins the
   * replies.
   */
  public static final int OP_ORDER_LOW = 0x0;
  public static final int OP_ORDER_HIGH = 0x31;

  public static final int OP_REPLY_LOW = 0x32;
  public static final int OP_REPLY_HIGH = 0x4f;

  public static final int OP_DOCUMENT_LOW = 0x50;
  public static final int OP_DOCUMENT_HIGH = 0x59;

  public static final int OP_DATA_LOW = 0x5a;
  public static final int OP_DATA_HIGH = 0x63;

  // op codes
  public static final int OP_OPEN = 0x0;
  public static final int OP_READ = 0x1;
  public static final int OP_WRITE = 0x2;
  public static final int OP_CLOSE = 0x3;
  public static final int OP_DOCUMENT_LOCK = 0x5;
  public static final int OP_PRINT = 0x6;
  public static final int OP_INFO = 0x7;
  public static final int OP_DELETE = 0x8;
  public static final int OP_FIFO_RESERVE = 0xa;
  public static final int OP_FIFO_LIST = 0xb;
  public static final int OP_FIFO_WRITE = 0xc;
  public static final int OP_FIFO_RELEASE = 0xd;
  public static final int OP_FIFO_MOVE_DOC = 0xe;
  public static final int OP_FIFO_DELETE = 0x12;
  public static final int OP_LOGIN = 0x14;
  public static final int OP_LOGOUT = 0x17;
  public static final int OP_ACTIVITY_PROCESSING = 0x19;
  public static final int OP_SERVICE_ORDER = 0x28;
  public static final int OP_READ_UNIX_FILE = 0x29;
  public static final int OP_WRITE_UNIX_FILE = 0x2a;
  public static final int OP_FULLTEXT_SEARCH = 0x31;

  // zop codes
  public static final int ZOP_DOCIDLIST = 0x22;
  public static final int ZOP_DOCIDLISTMULTI = 0x40;

  public static final int ZOP_NOP = 0x0;

  public static final int ZOP_HISTORY = 0x1;

  public static final int ZOP_LOCKED_DOCS = 0x2;

  /**
   * These three share 0x3, so a zop value has to be read together with the op code in the same
   * header.
   */
  public static final int ZOP_LOGIN_INTU = 0x3;
  public static final int ZOP_LOCK_CHECKOUT = 0x3;
  public static final int ZOP_LOCKED_DOCS_QUERY = 0x3;

  public static final int ZOP_LOGIN_ITA = 0x4;
  public static final int ZOP_LOCK_CHECKIN = 0x4;

  public static final int ZOP_LOGIN_LOCKUSER = 0x6; // login with lock user
  public static final int ZOP_LOGIN_UNLOCKUSER = 0x7; // login with user without
                                                      // check

  public static final int ZOP_CHANGE_PASSWORD = 0x5;

  public static final int ZOP_LOGOUT = 0x4;

  /**
   * Same value as OP_INFO, 0x7.
   */
  public static final int OP_SERVERINFO = 0x7;

  public static final int ZOP_LOGIN_ENCRYPTED_3B = 0x8;
  public static final int ZOP_LOGIN_ENCRYPTED_2B = 0x9;

  public static final int ZOP_SERVERINFO = 0xC;

  public static final int ZOP_CACHE_CHECK = 0x16;
  public static final int ZOP_CACHE_CHECKMULTI = 0x17;
  public static final int ZOP_CACHE_INSERT = 0x18;
  public static final int ZOP_CACHE_INSERTMULTI = 0x19;
  public static final int ZOP_CACHE_REMOVE = 0x1a;
  public static final int ZOP_CACHE_REMOVEMULTI = 0x1b;
  
  /**
   * These retention codes are decimal, and each MULTI variant is one below its single variant; for
   * example, remove is 41 and remove-multi is 40.
   */
  public static final int ZOP_RETN_REMOVE = 41;
  public static final int ZOP_RETN_REMOVE_MULTI = 40;
  public static final int ZOP_RETN_DELETE = 43;
  public static final int ZOP_RETN_DELETE_MULTI = 42;
  public static final int ZOP_RETN_RESTORE = 45;
  public static final int ZOP_RETN_RESTORE_MULTI = 44;

  // document / data blocks
  public static final int ZOP_DATA_BLOCK = 0x63;
  public static final int ZOP_LAST_DATA_BLOCK = 0x61;
  public static final int ZOP_LAST_DOCUMENT = 0x62;
  
  /**
   * Protected, so the class cannot be created from outside its package except through a subclass.
   */
  protected OperationCodes() {
  }

  public static final String INTUITIV_KEY = "YOUR-16-CHAR-KEY";

  /**
   * True for 0x00 to 0x31; negative values fail because the lower bound is checked too.
   */
  public static boolean isOrder(int opcode) {
    if (opcode >= OP_ORDER_LOW && opcode <= OP_ORDER_HIGH)
      return true;
    return false;
  }

  public static boolean isReply(int opcode) {
    if (opcode >= OP_REPLY_LOW && opcode <= OP_REPLY_HIGH)
      return true;
    return false;
  }

  public static boolean isDocument(int opcode) {
    if (opcode >= OP_DOCUMENT_LOW && opcode <= OP_DOCUMENT_HIGH)
      return true;
    return false;
  }

  /**
   * For example, 0x5a and 0x63 return true, 0x59 falls to isDocument instead, and 0x64 matches no
   * range.
   */
  public static boolean isData(int opcode) {
    if (opcode >= OP_DATA_LOW && opcode <= OP_DATA_HIGH)
      return true;
    return false;
  }

} // OperationCodes
