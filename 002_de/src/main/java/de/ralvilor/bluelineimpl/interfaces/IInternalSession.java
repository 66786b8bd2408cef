/*
 * Extends the public session with internal services: number formatting separators, document
 * locking, caches and profiles, imaging and render service access, and keyed object stores.
 * Documents are locked and unlocked by IDocument, while isLocked can be asked either by document
 * or by client ID.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IRetrievalProfile;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISingleInstanceInformationObjectCache;
import com.sytavia.blueline.IStorageProfile;
import com.sytavia.blueline.imagingservice.IImagingServiceConnector;
import com.sytavia.blueline.metaDataComponents.IStringMatrix;

import java.io.File;
import java.util.Map;

public interface IInternalSession extends ISession {
  void setDecimalSeparator(String decimalseparator);

  String getDecimalSeparator();

  void setGroupingSeparator(String groupingSeparator);

  String getGroupingSeparator();

  String getServerKey();

  void lockDocument(IDocument doc);

  void unlockDocument(IDocument doc);

  /**
   * Returns an ILockDescriptor whose int lock state compares against its constants UNLOCKED,
   * LOCKED_BY_ME and LOCKED_BY_OTHER.
   */
  ILockDescriptor isLocked(IDocument doc);

  ILockDescriptor isLocked(String clientId);

  /**
   * Takes a long right flag; IWFSystemRights defines power-of-two long constants of the same type.
   */
  boolean checkWFSystemRight(long paramLong);

  void resetFolderConnection();

  IStringMatrix getTemporaryStringMatrix(Map<String, String> paramMap);

  IRetrievalProfile getRetrievalProfile();

  String[] getExtensionsForMimeType(String mimeType);

  IImagingServiceConnector getImagingServiceConnector(File repository);

  @Deprecated
  void reinitAccessibleWorkbasketsCache();

  void setStorageProfile(IStorageProfile sp);

  IStorageProfile getStorageProfile();

  ISingleInstanceInformationObjectCache getSingleInstanceInformationObjectCache();

  void updateSednaClientApiCache();

  int getTaskScheduleNearFutureConfiguration();

  void setTaskScheduleNearFutureConfiguration(int taskScheduleNearFutureConfiguration);

  void updateSessionCache();

  /**
   * Object stores come as a default store and stores per key, with clear methods for the default
   * one, one keyed store, or all stores.
   */
  Map<Object, Object> getObjectStore();

  Map<Object, Object> getObjectStore(Object key);

  void clearObjectStore();

  void clearObjectStore(Object key);

  void clearAllObjectStores();

  String getImagingServiceID();

  IInternalRenderServiceWrapper getRenderService();
}
