package com.wm.adapter.sap.xtn;

import com.sun.management.OperatingSystemMXBean;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.BinCoder;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.stats.Statistics;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SAP Transaction store in form of binary files on disk.
 */
public final class FileTransactionStore extends TransactionStore {

 // static members
 
 private static String         xtnBaseDirectory    = null;
 private static String         xtnHostDirectory    = null;
 private static boolean        sharedExternalDir   = false;
 private static boolean        filesMustBeLocked   = false;
 private static boolean        verifyBinCoderHash  = false;
 private static Hashtable<String, ClusteredAdapter> connectedAdapters = null;

 private static final int      FILE_BUF_SIZE       = 2048;
 /**
  * These retry counts apply only when files are locked. Otherwise reads try 5 times and writes 3
  * times.
  */
 private static final int      MAX_LOCK_WRITE_RETRIES = 10;
 private static final int      MAX_LOCK_READ_RETRIES  = 70;
 /**
  * This value is in nanoseconds because it is compared against System.nanoTime() differences:
  * 20,000,000 ns is 20 ms of tryLock attempts per call.
  */
 private static final long     MAX_LOCK_WAIT_TIME     = 20000000L;   // 20ms
 private static final long     FILE_LOCK_TIMEOUT     = 2000L;
 private static final long     FILE_LOCK_PURGE_DELAY = 3000L;
 /**
  * The own host file is rewritten at this interval. Readers treat a host file as timed out after
  * twice this interval.
  */
 private static final long     hostUpdateInterval    = 4000L;
 private static final boolean  fastSerialization     = true;
 private static final FileFilter fileFilter = new _FileFilter();

 private static final String   HOST_DIRECTORY = "hosts";
 /**
  * Locks are keyed by absolute path so that every thread touching the same file synchronizes on
  * the same TimedLock object within this JVM. File locks coordinate with other processes.
  */
 private final static HashMap <String, TimedLock> fileLockMap = new HashMap<String, TimedLock>(237);
 
 // helper classes
 
 private static final class TimedLock {
   public long lastAccess;
   
   public TimedLock() {
   }
 }
 
 /**
  * Filter class to process transaction files only
  */
 public static final class _FileFilter implements FileFilter {

   @Override
   public boolean accept(File f) {
     // Directories are accepted so that traversal can recurse into them. Other files, such as .xml
     // message bodies, are excluded.
     if (f.getName().endsWith(".xtn")) return true;
     return f.isDirectory(); 
   }
   
 }
 
 private static class FileReader extends Thread {
   
   private int index;
   private Vector <TransactionImage> xtnVector;
   private TransactionFilter xtnfilter;
   private ArrayBlockingQueue<File> fileQueue;
   private AtomicBoolean filesProducing;
   private volatile int count = 0;
   
   @SuppressWarnings("unused")
   private FileReader() {
   }
   
   FileReader(int i, Vector <TransactionImage> v, TransactionFilter filter, ArrayBlockingQueue <File> queue, AtomicBoolean producing) {
     index = i;
     xtnVector = v;
     xtnfilter = filter;
     fileQueue = queue;
     filesProducing = producing;
   }
   
   @Override
   public void run() {
     // An empty filter is treated like no filter.
     boolean ignoreFilter = xtnfilter == null || xtnfilter.isEmpty();
     @SuppressWarnings("unused")
     boolean checkVectorSize = false;
     
     // poll() returns immediately. An empty poll ends the thread only once the producer has
     // finished, so files queued late are still processed.
     while (filesProducing.get() || fileQueue.size() > 0) {
       File f = fileQueue.poll();
       if (f == null) {
         if (filesProducing.get() == false) return;
         continue;
       }
       Transaction xtn = null;
       try {
         if ((xtn = readXtn(f)) != null) {
           if (ignoreFilter || xtnfilter.matches(xtn)) {
             // Several readers add to this Vector concurrently, and Vector methods are
             // synchronized.
             xtnVector.add(new TransactionImage(xtn));
             count++;
           }
         }
       } catch (FileNotFoundException fnfe) {
         // A file removed between listing and reading is skipped.
         continue; 
       } catch (Exception e) {
         String tid = Transaction.getTIDfromFile(f);
         if (tid == null) tid = "<Invalid TID>";
         String msg = SAPAdapterUtil.getErrorMessageWithStackTrace(e, 110);
         Log.log(32, 110, this.getClass().getName() + ".FileReader.run(): " + msg, f.getPath() + " [" + tid + "]");
       }
     }                                               
   }

 }
 
 private static class UpdateOwnHostThread extends Thread
 {
   private FileTransactionStore store;
   volatile boolean mustStop = false;
   
   UpdateOwnHostThread(FileTransactionStore fileStore) {
     store = fileStore;
   }
   
   @Override
   public void run()
   {
     for (;;) {
       // The wait times out every 4000 ms. cleanup() notifies to wake the thread early, and
       // mustStop is checked before writing, so a stopped thread writes nothing more.
       synchronized(updateStopSignal) {
         try {
           updateStopSignal.wait(hostUpdateInterval);
         } catch (Exception waitEx) {};
       }
       if (mustStop) return;
       store.updateOwnHostFile(false);
     }
   }
 }
 
 // members
 
 private ClusteredAdapter      ownHost             = null;
 private UpdateOwnHostThread   updateThread        = null;
 
 private static int THREADS = 3;
 private static Object updateStopSignal = new Object();
 
 static {
   // The thread count comes from the watt.sap.xtn.fileStore.threads property, capped at 4.
   THREADS = Math.min(SAPConfig.getIntProperty(3, 1, "watt.sap.xtn.fileStore.threads"), 4);
 }
 
 private static OperatingSystemMXBean osMBean = null;
 
 /**
  * These are diagnostic maxima and totals, reported and optionally reset by getDiagnostics().
  */
 private static volatile int maxReadRetries = 0;
 private static volatile int maxWriteRetries = 0;
 private static volatile int maxDeleteRetries = 0;
 private static volatile int maxReadHashErrors = 0;
 private static volatile int totalReadErrors = 0;
 private static volatile int totalWriteErrors = 0;
 private static volatile int totalDeleteErrors = 0;
 private static volatile long nextFileLockPurgeTime = 0; 
 
 private FileTransactionStore() {
 }
 
 /**
  * Create a file transaction store
  * @param baseDir (String)
  * @throws Exception 
  */
 public FileTransactionStore(String baseDir)
 throws Exception
 {
   // anything other than the default location means that the directory is shared
   // amongst several WmSAP adapters, therefore locking is needed
   sharedExternalDir = baseDir != null && baseDir.equals(WMSAP_DIR_XTN) == false;
   
   baseDir = baseDir.trim();
   // A trailing separator is required so that file names can be appended directly. It also lets
   // recursiveDelete recognise the base directory, whose name it compares with a separator
   // appended.
   if (baseDir.endsWith(File.separator) == false) baseDir += File.separator; 
   xtnBaseDirectory = baseDir;

   if (sharedExternalDir) {
     boolean success = true;
     xtnHostDirectory = baseDir + HOST_DIRECTORY + File.separator;
     File hostDir = new File(xtnHostDirectory);
     if (hostDir.exists() == false || hostDir.isDirectory() == false) {
       if (hostDir.mkdirs() == false) {
         success = false;
         Log.log(44, 110, baseDir, "Could not create " + HOST_DIRECTORY);
       }
     }
     
     if (success) {
       Log.log(43, 110, baseDir);
       // These flags are static, so enabling them affects every store instance in the JVM.
       filesMustBeLocked = true;
       verifyBinCoderHash = true;  // use hashes to verify content
       
       ownHost = ClusterManager.getOwnHost();
       updateThread = new UpdateOwnHostThread(this);
       updateThread.start();
       osMBean = ClusterManager.getSystemMXBean();
     } else if (success == false) {
       // If the hosts directory cannot be created, the store falls back to the default directory
       // without file locking or hash checks.
       sharedExternalDir = false;
       xtnBaseDirectory = WMSAP_DIR_XTN;
     }
   }

   // cleanup() sets this table to null, after which register, heartbeat and unregister return
   // without doing anything.
   connectedAdapters = new Hashtable <String, ClusteredAdapter>(17); 
 }

 /**
  * @see com.wm.adapter.sap.xtn.TransactionStore#getName()
  */
 @Override
 public String getName() 
 { 
   return "FileTransactionStore at " + xtnBaseDirectory;
 }

 /**
  * Get or create the file lock for the passed file instance. Locks are kept in memory for
  * a defined period of time to make sure the same lock instance is used for the physical file
  * @param file 
  * @return the TimedLock object
  */
 private static TimedLock getLock(File file)
 {
   String filePath = file.getAbsolutePath();
   // nextFileLockPurgeTime is checked without holding the map lock. Two threads may both purge,
   // which only repeats the work. After a purge, the next one is at least 3000 ms later.
   if (System.currentTimeMillis() > nextFileLockPurgeTime) {
     synchronized(fileLockMap) {
       Iterator<Map.Entry<String, TimedLock>> it = fileLockMap.entrySet().iterator();
       while (it.hasNext()) {
         try {
           Map.Entry<String, TimedLock> entry = it.next();
           TimedLock lock = entry.getValue();
           // Entries accessed within the last 2000 ms are kept. Older or null entries are removed.
           if (lock != null && System.currentTimeMillis() <= lock.lastAccess + FILE_LOCK_TIMEOUT) continue;
           it.remove();
         } catch (Exception ex) {}
       }
       nextFileLockPurgeTime = System.currentTimeMillis() + FILE_LOCK_PURGE_DELAY;
     }
   }
   
   TimedLock lock = null;
   synchronized(fileLockMap) {
     if ((lock = fileLockMap.get(filePath)) == null) {
       lock = new TimedLock();
       fileLockMap.put(filePath, lock);
     }
     // lastAccess is refreshed on every lookup, so paths in active use survive the purge.
     lock.lastAccess = System.currentTimeMillis();
   }

   return lock;
 }
  
 /**
  * Try to acquire a file lock on the passed file channel within the maximum wait time
  * @param fc the file channel; it is closed if no lock could be acquired
  * @param sharedLock if true, get a shared (SH) lock, else exclusive (EX)
  * @return the file lock, or null if no lock could be acquired
  * @throws Exception
  */
 private static FileLock getFileLock(FileChannel fc, boolean sharedLock)
 throws Exception
 {
   FileLock fileLock = null; 
   try {
     long startTime = System.nanoTime();
     while (System.nanoTime() - startTime < MAX_LOCK_WAIT_TIME) {
       // tryLock does not block. It returns null while another process holds an overlapping lock,
       // so this loop keeps retrying until the 20 ms window ends. The range 0 to Long.MAX_VALUE
       // covers the whole file even if it grows.
       if ((fileLock = fc.tryLock(0L, Long.MAX_VALUE, sharedLock)) != null) break;
     }
 
     if (fileLock != null) return fileLock;
     
     // lock failed --> will cause a retry if there are attempts left
     fc.close();
     return null;
   } catch (Exception e) {
     try {
       if (fileLock != null) fileLock.close();
       fc.close();
     } catch (Exception ee) {
       throw ee;
     }
     throw e;
   }
 }

 /**
  * Read the specified file
  * @param filePath the path of the file to be read
  * @return the file content as a byte array
  * @throws Exception
  */
 private static byte[] readByteArray(Path filePath)
 throws Exception
 {
   FileChannel fc = null;
   FileLock fileLock = null; 
   byte[] buf = null; 
   
   try {
     fc = FileChannel.open(filePath, StandardOpenOption.READ, StandardOpenOption.SYNC);
     if (filesMustBeLocked) {
       if ((fileLock = getFileLock(fc, true)) == null) {
         throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR,
                                     "Read error: Could not acquire file lock for " + filePath.toString());
       }
     }
     // The buffer is sized from the file size read while the lock is held.
     int fileSize = (int)fc.size();
     buf = new byte[fileSize];
     ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
     fc.read(byteBuffer);
   } catch (Exception e) {
     throw e;
   } finally {
     if (fileLock != null) fileLock.close();
     if (fc != null) fc.close();
   }
   
   return buf;
 }
 
 /**
  * Read the specified transaction file
  * @param f the file to be read
  * @return the transaction
  * @throws Exception
  */
 private static Transaction readXtn(File f)
 throws Exception
 {
   TimedLock lock = getLock(f);
   synchronized(lock)
   {
     Path filePath = f.toPath();
 
     int maxRetries = filesMustBeLocked ? MAX_LOCK_READ_RETRIES : 5;
     Exception lastException = null;
     int readHashErrors = 0;
     
     for (int i=0; i < maxRetries; i++) {
       if (i > 0) {
         // The pause between attempts is 1 ms. With 70 locked attempts, each waiting up to 20 ms
         // for its lock, one read can take well over a second.
         Thread.sleep(1);
         if (i > maxReadRetries) maxReadRetries = i;
       }
       
       try {
         byte[] buf = readByteArray(filePath);
         if (fastSerialization && BinCoder.isValidBuffer(buf, false)) {
           // The first check accepts the BinCoder format without the hash. The second also
           // verifies the hash. A mismatch counts as transient and the file is read again instead
           // of failing.
           if (verifyBinCoderHash && BinCoder.isValidBuffer(buf, true) == false) {
             // content does not match its hash: read again
             readHashErrors++;
             if (readHashErrors > FileTransactionStore.maxReadHashErrors) maxReadHashErrors = readHashErrors;
             continue;
           }
           return new Transaction(buf);
         }
         
         // Buffers not in BinCoder format are read with Java serialization.
         ObjectInputStream ois = null;
         try {
           ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, buf.length);
           ois = new ObjectInputStream(bais);
           return (Transaction)ois.readObject();
         } catch (Exception e) {
           throw e;
         } finally {
           if (ois != null) ois.close();
         }
       } catch (NoSuchFileException nsfe) {
         // A missing file is rethrown at once: no retries, and it is not counted in
         // totalReadErrors.
         throw nsfe;
       } catch (Exception e) {
         lastException = e;
       }
     }
 
     totalReadErrors++;
     // lastException stays null only when every attempt failed the hash check, because hash
     // mismatches use continue rather than setting it. That case surfaces as this generic
     // exception.
     if (lastException == null) throw new Exception("Internal error in readXtn()");
     throw lastException;
   }
 }

 /**
  * Write to the BinFile file format implementation of {@link BinCoder} instance to the specified file 
  * @param f the file object to write to
  * @param bc the BinCoder instance to write
  * @return true if successful
  */
 private static boolean writeBinFile(File f, BinCoder bc)
 {
   Exception writeException = null;
   int maxRetries = filesMustBeLocked ? MAX_LOCK_WRITE_RETRIES : 3;
   boolean success = false;
   for (int i=0; !success && (i < maxRetries); i++)
   {
     FileChannel fc = null;
     FileLock fileLock = null; 
     FileOutputStream fos = null;
     
     try {
       fos = new FileOutputStream(f);
       fc = fos.getChannel();
       if (filesMustBeLocked && (fileLock = getFileLock(fc, false)) == null) {
         fos.close();
         fos = null;
         throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR,
                                     "Write error: Could not acquire file lock for " + f.getAbsolutePath());
       }
       bc.prepareToWrite();
       fos.write(bc.getByteArray(), 0, bc.getSize());
       fos.close();
       fos = null;
       success = true;
       writeException = null;
       break;
     } catch (Exception e) {
       try {
         if (fileLock != null) fileLock.release();
         if (fc != null) fc.close();
         if (fos != null) fos.close();
       } catch (Throwable ee) {}
       try {
         // The file is removed so that no truncated image is left behind between retries.
         f.delete();
       } catch (Throwable ee) {}
       writeException = e;
       success = false;
     }
   }
 
   // The result is true only if an attempt succeeded. Failures are not logged or rethrown here.
   return writeException == null;
 }

 /**
  * Write a transaction to a file
  * @param f the file object to write to
  * @param xtn the transaction to write
  * @throws Exception
  */
 private static void writeXtn(File f, Transaction xtn)
 throws Exception
 {
   Exception writeException = null;
   int maxRetries = filesMustBeLocked ? MAX_LOCK_WRITE_RETRIES : 3;
   boolean success = false;
   boolean fileDeleted = false;
   TimedLock lock = getLock(f);
   
   synchronized(lock)
   {
     for (int i=0; !success && (i < maxRetries); i++)
     {
       FileChannel fc = null;
       FileLock fileLock = null; 
       FileOutputStream fos = null;
       BufferedOutputStream bos = null;
       ObjectOutputStream oos = null;
       
       try {
         fos = new FileOutputStream(f);
         fc = fos.getChannel();
         if (filesMustBeLocked && (fileLock = getFileLock(fc, false)) == null) {
           throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR,
                                       "Write error: Could not acquire file lock for " + f.getAbsolutePath());
         }
         
         // updated() is called on every attempt and updateFailed() after each failed one, so the
         // two stay paired across retries.
         xtn.updated();
         BinCoder bc = xtn.toBinCoder();
         bc.prepareToWrite();
         fos.write(bc.getByteArray(), 0, bc.getSize());
         fos.close();
         fos = null;
         success = true;
         fileDeleted = false;
         writeException = null;
         break;
       } catch (Exception e) {
         try {
           if (fileLock != null) fileLock.release();
           if (fc != null) fc.close();
           if (oos != null) oos.close();
           if (bos != null) bos.close();
           if (fos != null) fos.close();
         } catch (Throwable ee) {}
         try {
           // A failed write deletes the file, so the previous image of the transaction is gone as
           // well. fileDeleted reflects only the last attempt and is reported when throwing.
           fileDeleted = f.delete();
         } catch (Throwable ee) {}
         xtn.updateFailed();
         writeException = e;
         success = false;
         if (i > maxWriteRetries) maxWriteRetries = i;
       }
     }
   
     if (writeException != null) {
       totalWriteErrors++;
       if (fileDeleted) Log.log(41, 110, f.getAbsolutePath(), xtn.getTID());
       String msg = SAPAdapterUtil.getErrorMessageWithStackTrace(writeException, 110);
       Log.log(32, 110, "FileTransactionStore.writeXtn(): " + msg, f.getPath() + " [" + xtn.getTID() + "]");
       throw writeException;
     }
   }
 }
 
 /**
  * @see com.wm.adapter.sap.xtn.TransactionStore#add(com.wm.adapter.sap.xtn.Transaction)
  */
 @Override
 public void add(Transaction xtn) 
 throws Exception
 { 
   // Adding is the same as updating: the image file is written or overwritten.
   update(xtn);
 }

 /**
  * @see com.wm.adapter.sap.xtn.TransactionStore#cleanup()
  */
 @Override
 public void cleanup()
 throws Exception
 {
   if (updateThread != null) {
     if (updateStopSignal != null) {
       updateThread.mustStop = true;
       synchronized(updateStopSignal) {
         updateStopSignal.notify();
       }
     }
     // Deleting the own host file removes this adapter from the host lists read by other adapters.
     updateOwnHostFile(true);
   }
   connectedAdapters = null;
 }

 /**
  * Internal delete file method
  * @param f file instance
  * @return true if deletion succeeded
  */
 private static boolean deleteFile(File f)
 {
   boolean success = false;
   // A null or nonexistent file counts as already deleted.
   if (f == null) return true;
 
   // nothing to do if the file does not exist
   if (f.exists() == false) return true;
   
   final int MAX_RETRIES = 10;
   for (int i=0; i < MAX_RETRIES; i++) {
     try {
       if (f.delete()) return true;
     } catch (Exception fe) {
       continue;
     }
     
     // If delete() returned false and the path is no longer a regular file, false is returned
     // without trying the fallback.
     if (f.isFile() == false) return success;

     if (i > maxDeleteRetries) maxDeleteRetries = i;
   }
   totalDeleteErrors++;
   
   // fallback: overwrite the file, then try to delete it again
   String errMsg = "";
   // As a fallback, up to three times, the file is truncated to a single zero byte and delete is
   // tried again.
   for (int i=0; !success && i < 3; i++) {
     FileOutputStream fos = null;
     try {
       fos = new FileOutputStream(f);
       fos.write(0);
       fos.flush();
       fos.close();
       fos = null;
       success = f.delete();
     } catch (Throwable t) {
       if (fos != null) try {
         fos.close();
       } catch (Exception e) {}
       errMsg = SAPAdapterUtil.getErrorMessageWithStackTrace(t, 110);
       if (i > maxDeleteRetries) maxDeleteRetries = i;
     }
   }
   
   if (success == false) {
     Log.log(40, 110, f.getAbsolutePath(), errMsg);
   }
   
   return success;
 }
 
 /**
  * Delete the transaction with the specified ID
  * @param tid transaction ID
  */
 @Override
 public boolean delete(String tid)
 throws Exception 
 { 
   if (tid == null || tid.length() == 0) return false;

   boolean success = true;

   // delete transaction image file first, then message body file
   File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xtn", false);
   // Both deletes always run, because &= does not short-circuit. The result is false if either
   // fails.
   success &= deleteFile(file);
   
   file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", false);
   success &= deleteFile(file);
   
   // delete possibly empty parent directories
   for (int level = 0; level < 2; level++) {
     file = file.getParentFile();
     String path = file.getAbsolutePath();
     if (file == null || file.isDirectory() == false || path.equals(xtnBaseDirectory)) break;
     if (file.delete() == false) break;
   }
   return success; 
 }
 
 /**
  * Recursively delete all transaction files matching the (optional) filter
  * @param fileName the file name of the (top level) directory to start from
  * @param filter the (optional) filter; only matching files will be deleted
  * @param count running file count; passed in recursion
  * @param maxCount (>0) maximum number of deleted files
  * @return the number of deleted files
  */
 private final int recursiveDelete (String fileName, TransactionFilter filter, int count, int maxCount) {
   if (fileName == null) return count;
   
   File f = new File(fileName);
   if (f.isDirectory()) {
     if (fileName.endsWith(File.separator) == false) fileName += File.separator;
     String dirFileName[] = f.list();
     // maxCount <= 0 means no limit. The count includes only .xtn files.
     for (int i=0; i < dirFileName.length; i++) {
       count = recursiveDelete(fileName + dirFileName[i], filter, count, maxCount);
       if (maxCount > 0 && count >= maxCount) break;
     }
     // Subdirectories are removed after their contents are processed. delete() fails silently if
     // one is not empty. The base directory itself is kept.
     if (fileName.equals(xtnBaseDirectory) == false) f.delete();
   } else if (f.isFile() && (fileName.endsWith(".xtn") || fileName.endsWith(".xml"))) {
     if (filter != null) {
       if (fileName.endsWith(".xtn")) {
         Transaction xtn = null;
         try {
           xtn = readXtn(f);
         } catch (Exception e) {
           // An unreadable image gets a Transaction built from the file and the exception, so the
           // filter can still be applied to it.
           if (xtn == null) xtn = new Transaction(f, e); 
           String msg = SAPAdapterUtil.getErrorMessageWithStackTrace(e, 110);
           Log.log(32, 110, this.getClass().getName() + ".recursiveDelete(): " + msg, f.getPath() + " [" + xtn.getTID() + "]");
         }
         if (filter.matches(xtn)) {
           // Only a successfully deleted image is counted. Its message body is deleted whether or
           // not that succeeded.
           if (deleteFile(f)) count++;
           if (xtn != null) {
             f = Transaction.getFilePath(xtnBaseDirectory, xtn.getTID(), ".xml", false);
           } else {  // fallback: simply replace file extension
             f = new File(f.getAbsolutePath().replaceAll(".xtn", ".xml"));
           }
           // get and delete the corresponding message body file
           if (f.exists()) deleteFile(f);
         }
       }
     } else if (deleteFile(f)) {
       // Without a filter, every .xtn and .xml file is deleted, but only .xtn files are counted.
       if (fileName.endsWith(".xtn")) count++;
     }
   }
   return count;
 }
   
 /**
  * Delete all transaction image files matching the (optional) filter
  * @param filter the (optional) filter for transactions
  * @param maxCount (>0) maximum number of deleted files
  * @return the number of deleted files
  */
 @Override
 public int deleteAll(TransactionFilter filter, int maxCount)
 throws Exception 
 { 
   // An empty filter is treated as no filter, which deletes all transactions.
   if (filter != null && filter.isEmpty()) filter = null; 
   return recursiveDelete(xtnBaseDirectory, filter, 0, maxCount);
 }
 
 /**
  * Retrieve the transaction with the specified ID
  * @param tid transaction ID
  * @return the transaction, if it exists
  */
 @Override
 public Transaction get(String tid)
 throws Exception 
 { 
   File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xtn", false);
   // A missing image returns null. A read failure returns a Transaction built from the file and
   // the error instead of throwing.
   if (file == null || file.exists() == false) return null;

   Transaction xtn = null;
   try {
     xtn = readXtn(file);
   } catch (Exception e) {
     if (xtn == null) {
       xtn = new Transaction(file, e);
     }
     String msg = SAPAdapterUtil.getErrorMessageWithStackTrace(e, 110);
     Log.log(32, 110, this.getClass().getName() + ".get(): " + msg, file.getPath() + " [" + xtn.getTID() + "]");
   }
   
   return xtn;
 }

 /**
  * @see com.wm.adapter.sap.xtn.TransactionStore#init()
  */
 @Override
 public void init() 
 throws Exception 
 {
   Log.log(27, 110, this.getClass().getName());
 }

 /**
  * Recursively add all image files to the queue for processing
  * @param dir root directory
  * @param fileQueue the queue to be filled
  * @param count running total count (passed in recursion)
  * @return the total file count
  */
 private final int addTransactionFilesToQueue(File dir, ArrayBlockingQueue <File> fileQueue, int count) {
   File[] files = dir.listFiles(fileFilter);
   if (files == null) return count;
   for (File f : files) {
     if (f.getName().endsWith(".xtn") == false) {
       count = addTransactionFilesToQueue(f, fileQueue, count);
     } else {
       try {
         // put() blocks while the queue holds 100 files, so the producer cannot outrun the
         // readers.
         fileQueue.put(f);
         count++;
       } catch (InterruptedException e) {
         String msg = SAPAdapterUtil.getErrorMessageWithStackTrace(e, 110);
         Log.log(32, 110, "FileTransactionStore.produceTransactionFiles(): " + msg, f.getPath());
       }
     }
   }
   return count;
 }
 
 /**
  * Read all image files in parallel and collect the matching transactions
  * @param xtnVector the vector to be filled with the matching transaction images
  * @param filter optional filter
  * @return the total number of image files found
  */
 private int readAllTransactionFiles(Vector <TransactionImage> xtnVector, TransactionFilter filter)
 {
   AtomicBoolean filesProducing = new AtomicBoolean(true);
   ArrayBlockingQueue <File> fileQueue = new ArrayBlockingQueue<File>(100);

   // start file readers
   FileReader[] fileReader = new FileReader[THREADS];
   // Readers start before producing begins, so the bounded queue drains while the directory tree
   // is walked.
   for (int i=0; i < THREADS; i++) {
     fileReader[i] = new FileReader(i, xtnVector, filter, fileQueue, filesProducing);
     fileReader[i].start();
   }

   // recursively produce items to process
   int entries = addTransactionFilesToQueue(new File(xtnBaseDirectory), fileQueue, 0);
   // Clearing this flag after the last put lets the readers exit once the queue is empty.
   filesProducing.set(false);
   
   // wait for readers to terminate
   for (int i=0; i < THREADS; i++) {
     try {
       fileReader[i].join();
     } catch (InterruptedException e) {
       Log.log(32, 110, "FileTransactionStore.readAllTransactionFiles(): InterruptedException for #" + i, e.toString()); 
     }
   }
   // This counts every image file found, not just the ones that matched the filter.
   return entries;
 }

 /**
  * Return a list of all transaction images matching the (optional) filter
  * @param filter optional filter
  * @return a filtered list of all matching transactions
  */
 @Override
 public TransactionImage[] list(TransactionFilter filter)
 throws Exception 
 {
   // The initial capacity is 1000, and it grows by 10000 each time.
   Vector <TransactionImage> v = new Vector<TransactionImage>(1000, 10000);
   int count = readAllTransactionFiles(v, filter);
   // The total reflects all image files, independent of how many matched.
   if (filter != null) filter.setTotalCount(count);
   
   TransactionImage[] xtnList = v.toArray(new TransactionImage[v.size()]);
   v.clear();
   return xtnList;
 }

 /**
  * Update a transaction
  * @param xtn the updated transaction
  * @throws Exception 
  */
 @Override
 public void update(Transaction xtn)
 throws Exception 
 {
   if (xtn == null) throw new Exception(Log.getMessage(29, 110));
   if (xtn.getTID() == null) throw new Exception(Log.getMessage(31, 110));
       
   try {
     File file = Transaction.getFilePath(xtnBaseDirectory, xtn.getTID(), ".xtn", true);
     if (file == null) throw new Exception(Log.getMessage(28, 110));
     writeXtn(file, xtn);
   } catch (Exception e) {
     Log.log(25, 110, e);
     throw e;
   }
 }
 
 /**
  * (Re-)persist the message body (pipeline IData) of a transaction
  * @param tid transaction ID
  * @param pipeline the pipeline to be stored
  * @return the name of the file where the information was stored
  * @throws Exception
  */
 @Override
 public String saveMessageBody(String tid, IData pipeline)
 throws Exception
 {
   FileOutputStream fos = null;
   BufferedOutputStream os = null;
   
   try {
     File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", true);
     IDataXMLCoder coder = new IDataXMLCoder();
     fos = new FileOutputStream(file);
     os = new BufferedOutputStream(fos);
     coder.encode(os, pipeline);
     return file.getPath();
   } catch (Exception e) {
     Log.log(23, 110, e);
     throw e;
   } finally {
     if (os != null) {
       os.flush();
       os.close();
     }
     if (fos != null) {
       fos.close();
     }
   }
 }

 /**
  * Retrieve (decode) the message body (pipeline IData) of a transaction
  * @param tid transaction ID
  * @return the message body IData pipeline of the transaction identified by the specified ID 
  * @throws Exception
  */
 @Override
 public IData getMessageBody(String tid)
 throws Exception
 {
   FileInputStream fis = null;
   BufferedInputStream is = null;
   
   try {
     File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", false);
     IDataXMLCoder coder = new IDataXMLCoder();
     fis = new FileInputStream(file);
     is = new BufferedInputStream(fis);
     IData pipeline = coder.decode(is);
     return pipeline;
   } catch (Exception e) {
     Log.log(24, 110, e);
     throw e;
   } finally {
     if (is != null) {
       is.close();
     }
     if (fis != null) {
       fis.close();
     }
   }
 }
    
 boolean updateOwnHostFile(boolean delete)
 {
   File hostDir = new File(xtnHostDirectory);
   if (hostDir.exists() == false || hostDir.isDirectory() == false) return false;
   if (ownHost == null) return false;
  
   int load = 0;
   if (osMBean != null) {
     // The CPU load is a fraction from 0.0 to 1.0, so 0.37 becomes a load of 37.
     load = (int)(100.0 * osMBean.getSystemCpuLoad());
   } else {
     Values v = Statistics.getStatValues();
     // Without the OS bean, the load is the used-memory percentage, clamped to 0–100.
     load = v.getInt("usedMemPer", 0);
     if (load < 0) load = 0;
     else if (load > 100) load = 100;
   }   
   ownHost.load = load;
   
   ownHost.status = 1;
   ownHost.lastHeartbeat = System.currentTimeMillis();
   File ownHostFile = new File(xtnHostDirectory + ownHost.getFileName());
   
   if (delete) {
     return ownHostFile.delete();
   } else {
     return writeBinFile(ownHostFile, ownHost.toBinCoder());
   }
 }

 public ClusteredAdapter[] readClusterHostFiles()
 {
   File hostDir = new File(xtnHostDirectory);
   if (hostDir.exists() == false || hostDir.isDirectory() == false) return new ClusteredAdapter[0];
   
   File[] hostFiles = hostDir.listFiles();
   if (hostFiles == null || hostFiles.length == 0) return new ClusteredAdapter[0];
   
   ArrayList <ClusteredAdapter> hostList = new ArrayList<>(hostFiles.length);
   for (File f : hostFiles) {
     if (f.getName().endsWith(".hst") == false) continue;
     try {
       // When the hosts directory is in use, filesMustBeLocked is set, so this read takes a shared
       // lock.
       byte[] buf = readByteArray(f.toPath());
       ClusteredAdapter host = new ClusteredAdapter(buf);
       hostList.add(host);
       
       // host files not updated within two update intervals are considered timed out
       BasicFileAttributes attr = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
       // With a 4000 ms interval, a host file older than 8000 ms is marked with status 2.
       if (System.currentTimeMillis() - attr.lastModifiedTime().toMillis() > 2 * hostUpdateInterval) {
         host.status = 2;
       }
     } catch (Exception e) {
       // Unreadable or unparsable host files are skipped, so they do not appear in the result.
       continue;
     }
   }
   
   return hostList.toArray(new ClusteredAdapter[hostList.size()]);
 }
 
 @Override
 public void clearCluster() 
 throws Exception
 {
   if (connectedAdapters != null) connectedAdapters.clear();
 }

 @Override
 public ClusteredAdapter[] listCluster() 
 throws Exception
 {
   // When the directory is shared and this adapter does not host the cluster store, membership
   // comes from the host files rather than the in-memory table.
   if (ClusterManager.adapterHostsClusterStore() == false && sharedExternalDir) {
     return readClusterHostFiles();
   }
   
   if (connectedAdapters == null) return null;
   
   ClusteredAdapter[] adapters = null;
   // The explicit block keeps the size and the enumeration consistent with each other.
   synchronized(connectedAdapters) {
     adapters = new ClusteredAdapter[connectedAdapters.size()];
     Enumeration<ClusteredAdapter> en = connectedAdapters.elements();
     for (int i=0; en.hasMoreElements(); i++) {
       adapters[i] = en.nextElement();
     }
   }
   return adapters;
 }

 /**
  * @see TransactionStore#getDiagnostics(boolean)
  * 
  */
 @Override
 public Values getDiagnostics(boolean reset) {
   Values v = new Values();
   
   v.put("maxReadRetries", maxReadRetries + "");
   v.put("maxWriteRetries", maxWriteRetries + "");
   v.put("maxDeleteRetries", maxDeleteRetries + "");
   v.put("maxReadHashErrors", maxReadHashErrors + "");
   v.put("totalReadErrors", totalReadErrors + "");
   v.put("totalWriteErrors", totalWriteErrors + "");
   v.put("totalDeleteErrors", totalDeleteErrors + "");
   
   if (reset) {
     maxDeleteRetries = maxWriteRetries = maxReadRetries = 0;
     maxReadHashErrors = 0;
     totalReadErrors = totalWriteErrors = totalDeleteErrors = 0;
   }
   return v;
 }
 
 /**
  * @see TransactionStore#heartbeat(String,int)
  * 
  */
 @Override
 public void heartbeat(String hostID, int load) 
 throws Exception
 {
   if (connectedAdapters == null) return;
   
   StringTokenizer st = ClusterManager.checkHostID(hostID);

   synchronized(connectedAdapters) {
     // A heartbeat sets server, address and port only for a new entry. register() overwrites them
     // every time.
     ClusteredAdapter adpt = connectedAdapters.get(hostID);
     if (adpt == null) {
       adpt = new ClusteredAdapter();
       adpt.server = st.nextToken();
       adpt.ip_address = st.nextToken();
       adpt.port = st.nextToken();
       connectedAdapters.put(hostID, adpt);
     }
     // The load is clamped to 0–100.
     if (load < 0) load = 0;
     else if (load > 100) load = 100;
     adpt.load = load;
     adpt.status = 1;
     adpt.lastHeartbeat = System.currentTimeMillis();
   }
 }

 /**
  * @see TransactionStore#register(String)
  * 
  */
 @Override
 public void register(String hostID) 
 throws Exception
 {
   if (connectedAdapters == null) return;
   
   StringTokenizer st = ClusterManager.checkHostID(hostID);

   synchronized(connectedAdapters) {
     ClusteredAdapter adpt = connectedAdapters.get(hostID);
     if (adpt == null) {
       adpt = new ClusteredAdapter();
     }
     
     adpt.server = st.nextToken();
     adpt.ip_address = st.nextToken();
     adpt.port = st.nextToken();
     adpt.load = 0;
     adpt.status = 1;
     adpt.lastHeartbeat = System.currentTimeMillis();
     connectedAdapters.put(hostID, adpt);
   }
 }

 /**
  * @see TransactionStore#unregister(String)
  * 
  */
 @Override
 public void unregister(String hostID) 
 throws Exception
 {
   if (connectedAdapters == null) return;
   
   ClusterManager.checkHostID(hostID);

   synchronized(connectedAdapters) {
     ClusteredAdapter adpt = connectedAdapters.get(hostID);
     if (adpt != null) {
       // Unregistering keeps the entry and changes only its status.
       adpt.status = 3;
     }
   }
 }

 public static void main(String[] args) 
 throws Exception
 {
   System.setProperty("watt.sap.xtn.cts.txstore", "C:\\TestTransactionStore");
   
   FileTransactionStore fstore = new FileTransactionStore("C:\\SoftwareAG\\webMethods101\\IntegrationServer\\instances\\wmSAP10\\packages\\WmSAP\\txStore");
   
   long time=0;
   TransactionImage[] list = null;
   
   if (fstore.ownHost == null)
   {
     fstore.ownHost = new ClusteredAdapter();
   }
   fstore.ownHost.server = "testhost01.example";
   fstore.ownHost.ip_address = "203.0.113.10";
   fstore.ownHost.port = "5577";
   fstore.ownHost.status = 1;
 
   fstore.updateOwnHostFile(false);
   fstore.readClusterHostFiles();
 }
 
}
