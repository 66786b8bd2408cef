/*
 * Defines the wfSystems object class name and fourteen rights as long bit flags, each a distinct
 * power of two from 1 to 8192, so rights combine with bitwise OR and are tested with AND.
 */
package de.ralvilor.bluelineimpl.interfaces;

public interface IWFSystemRights {
  public static final String OBJECT_CLASS_NAME = "wfSystems";
  
  /**
   * Example: CREATE_DESCRIPTORS | PERFORM_QUERY is 1 | 4 = 5; 5 & PERFORM_QUERY is nonzero, while
   * 5 & CREATE_GROUP_WORKBASKETS is 0.
   */
  public static final long CREATE_DESCRIPTORS = 1L;
  
  public static final long CREATE_GROUP_WORKBASKETS = 2L;
  
  public static final long PERFORM_QUERY = 4L;
  
  public static final long CREATE_PERSONAL_WORKBASKETS = 8L;
  
  public static final long CREATE_WORKBASKET_DEFINITIONS = 16L;
  
  public static final long CREATE_WORKBASKET_VIEWS = 32L;
  
  public static final long CREATE_PROCESS_DEFINITIONS = 64L;
  
  public static final long CREATE_QUERY_CLASSES = 128L;
  
  public static final long CREATE_RESULT_DIALOGS = 256L;
  
  public static final long CREATE_DOC_REF_LISTS = 512L;
  
  public static final long CREATE_PI_VIEWS = 1024L;
  
  public static final long CREATE_AGGREGATION_SUMMARIES = 2048L;
  
  public static final long DESIGN_PRIVATE_ADHOC_TEMPLATES = 4096L;
  
  public static final long DESIGN_GLOBAL_ADHOC_TEMPLATES = 8192L;
}
