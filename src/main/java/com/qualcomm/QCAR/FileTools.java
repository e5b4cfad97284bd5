package com.qualcomm.QCAR;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

//Helper class for creating files, reading/writing files
public class FileTools
{
 private static final String LOGTAG = "QCAR";
 
 private Activity mAndroidActivity = null;
 public FileTools(Activity androidActivity)
 {
     mAndroidActivity = androidActivity;
 }
 
 // A utility function to check if the network is available. If network is available, then it is returned which type is used
 // The return value is an integer bit combination of difference network connectivity type
 // Bit0: CONNECTION to Mobile
 // Bit1: CONNECTION to Wifi
 // For example: checkConnectivity() == 0x01 (Mobile only), checkConnectivity() == 0x02 (Wifi only), checkConnectivity() == 0x03 (Both Mobile and Wifi) 
 //
 public int checkConnectivity()
 {
     // Check network connectivity using the connectivity manager
     int status = 0;
     
     try
     {
         ConnectivityManager connectivity = (ConnectivityManager) mAndroidActivity.getSystemService(
             Context.CONNECTIVITY_SERVICE);
         if (connectivity != null)
         {
             // Mobile
             NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
             if (networkInfo != null)
             {
                 if (networkInfo.isConnected())
                 {
                     status |= 0x01;
                 }

                 // The result is discarded; only isConnected affects the returned bits.
                 networkInfo.isAvailable();
             }
             
             // Wifi
             networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
             if (networkInfo != null)
             {
                 if (networkInfo.isConnected())
                 {
                     status |= 0x02;
                 }
                 
                 networkInfo.isAvailable();
             }
         }
     }
     catch(Exception ex)
     {
     }
     
     return status;
 }
 
 // Function is a helper method for writing files to internal storage.
 public boolean writeFile(byte[] fileData, String outputFilename) throws IOException
 {
     // Returns false without creating a file when the data is null or empty.
     if (fileData == null || fileData.length <= 0)
     {
         return false;
     }
     
     try (FileOutputStream fos = mAndroidActivity.openFileOutput(outputFilename, Context.MODE_PRIVATE))
     {
         fos.write(fileData);
     }
     
     return true;
 }
  
 // Function is a helper method to read files from the internal storage. Note: You cannot read from arbitrary directories.
 public boolean readFile(byte[] fileData, String inputFileName) throws IOException
 {
     try (FileInputStream fis = mAndroidActivity.openFileInput(inputFileName))
     {
         // A single read may fill less than the whole array; the byte count is not checked and true
         // is always returned.
         fis.read(fileData);
     }
     return true;
 }
 
 // Function to check whether the timestamp for the file is passed the current time. This can be used to check if downloaded file have expired. 
 public boolean checkTimeStamp(String inputFilename)
 {
     // The file is expected to hold 8 big-endian bytes of milliseconds since the epoch, as written
     // by writeTimeStamp.
     byte[] buffer = new byte[8];
     
     // Read the timestamp
     try (FileInputStream fis = mAndroidActivity.openFileInput(inputFilename)) {
         int nReadBytes = 0;
         int iTotalBytesRead = 0;
         // At end of file read returns -1, which leaves the total one short but stops the loop; a
         // shorter file keeps the zero bytes in the buffer.
         while (iTotalBytesRead < buffer.length && nReadBytes >= 0)
         {
             nReadBytes = fis.read(buffer, iTotalBytesRead, buffer.length-iTotalBytesRead);
             iTotalBytesRead += nReadBytes;
         }
         
         long expirationTime = 0;
         for (int i = 0; i < 8; i++)
         {
             // Masking with 0xFF stops negative bytes from sign-extending; OR and XOR give the
             // same result here because the low 8 bits are zero after the shift.
             expirationTime = (expirationTime<<8) ^ buffer[i]&0xFF; 
         }
         
         return (System.currentTimeMillis() <= expirationTime);
         
     } catch (Exception e) {
         // Failed to read the expiration date
         // Return false to let the calling function handle this
         return false;
     }
 }
 
 // Function to write the timestamp for an internal file
 public boolean writeTimeStamp(String outputFilename, int daysInTheFuture)
 {
     // Days converted to ms, for example 2 days adds 172800000. The cast to long avoids int
     // overflow for large day counts.
     long expirationTime =  System.currentTimeMillis() + ((long)daysInTheFuture) * 60 * 60 * 24 * 1000;
     
     // Encode the timestamp for writing
     byte[] buffer = new byte[8];
     for (int i = 0; i < 8; i++)
     {
         int offset = 7-i;
         // Big-endian: i=0 writes the lowest byte into buffer[7].
         buffer[offset] = (byte)(expirationTime>>>(8*i));
     }
     
     // Write the timestamp
     try (FileOutputStream fos = mAndroidActivity.openFileOutput(outputFilename, Context.MODE_PRIVATE)) {
         fos.write(buffer);
     } catch (Exception e) {
         // We were unable to write the timestamp return false
          return false;
     }
     
     return true;
 }
 
 // Function to delete files on internal storage.
 public boolean deleteFile(String filename)
 {
     return mAndroidActivity.deleteFile(filename);
 }
 
 // Function to get the filesize of an internal file
 public int getFileSize(String filename)
 {
     File filesDir = mAndroidActivity.getFilesDir();
     File f = new File(filesDir, filename);
     
     if (f.exists() && f.canRead())
     {
         // Files larger than Integer.MAX_VALUE cannot be reported as an int size
         if (f.length() <= Integer.MAX_VALUE && f.length() > 0)
         {
             return (int)f.length();
         }
     }
     
     // No file, file cannot be read, or file length is invalid
     return 0;
 }
}
