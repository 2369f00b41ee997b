/*
 * Produces lowercase hex MD5 digests of byte arrays, strings, files and directory trees through
 * one shared MessageDigest. hashFile sends regular files to hashFileContents and directories to
 * hashDirectory, which hashes each child recursively, sorts name+hash strings and hashes their
 * concatenation. Methods that touch the digest are static synchronized, so they share the class
 * lock, and digest() resets its state after each result. A path that is neither file nor
 * directory, or an I/O error, yields the literal "empty".
 */
package app.theme;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Md5Utils
{
    /**
     * Maps each 4-bit value 0–15 to its lowercase hex character.
     */
    protected static final char hexDigits[] = { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'  };
            /**
             * Built once in the static block; it stays null if MD5 is unavailable, and only
             * hashFileContents tries again.
             */
            protected static MessageDigest digest = null;
            static{
            	try{
            		digest = MessageDigest.getInstance("MD5"); 
            	}catch(NoSuchAlgorithmException e){
            		e.printStackTrace();
            	}
            }
            public static String hashFile(File f){
            	 try
                 {    if (f.isFile())
                         return hashFileContents(f); 
                     else if (f.isDirectory())
                         return hashDirectory(f);                  
                 }
                 catch (IOException e){
                	 Log.e("MD5", f.getAbsolutePath(),e);
                 }
            	 // Reached for missing paths and after a logged IOException.
            	 return "empty";
            }
            
            public static String hashString(String str){
            	// getBytes uses the platform default charset, which is UTF-8 on Android.
            	return hashBytes(str.getBytes());
            }
            
            public static synchronized String hashBytes(byte[] bs){
            	digest.update(bs);
            	// digest() returns the hash and resets the digest, so no input carries into the
            	// next call.
            	return toHex(digest.digest());
            }

            
            private static synchronized String hashFileContents(File f) throws IOException{
                InputStream is = new FileInputStream(f);
                try{
                byte[] buffer = new byte[1024];
                int read;
                if(digest == null){
                	try{
                		digest = MessageDigest.getInstance("MD5"); 
                	}catch(NoSuchAlgorithmException e){
                		Logs.logException(e);
                	}
                }
                // Reads 1024-byte chunks until read returns 0 or -1.
                while ((read = is.read(buffer)) > 0)
                    digest.update(buffer, 0, read);
                return toHex(digest.digest());
                }finally{
                is.close();
                }
            }
            private static String hashDirectory(File directory){
                File[] files = directory.listFiles();
                // An unreadable directory (null listing) hashes to "empty".
                if (files != null){
                    List<String> digests = new ArrayList<String>();
                    for (File f : files){
                        String hash = hashFile(f);
                        // Names are included so a rename changes the hash, and sorting makes the
                        // result independent of listFiles order: children b→H1 and a→H2 join as
                        // "aH2bH1".
                        digests.add(f.getName() + hash);
                    }
                    Collections.sort(digests);
                    StringBuffer buffer = new StringBuffer();
                    for (String digest : digests)
                        buffer.append(digest);
                    return hashString(buffer.toString());
                }
                else
                    return "empty";
            }
            
            /**
             * Turn array of bytes into string
             * 
             * @param buf
             *            Array of bytes to convert to hex string
             * @return Generated hex string
             */
            public static String toHex(byte buf[])
            {
                return bytesToHex(buf, 0, buf.length);
            }

            /**
             * Turn array of bytes into string
             * 
             * @param buf
             *            Array of bytes to convert to hex string
             * @param offset
             *            Offset into array
             * @param len
             *            Length of data
             * @return Generated hex string
             */
            private static String bytesToHex(byte buf[], int offset, int len)
            {
                // Capacity of two characters per byte, e.g. 32 for a 16-byte MD5.
                int currentPos = len * 2;
                int end = offset + len;
                StringBuffer hex = new StringBuffer(currentPos);
                for (; offset < end; offset++)
                    appendHexByte(buf[offset], hex);

                return hex.toString();
            }

            /**
             * Append 2 hex digits to string buffer, given byte input
             * 
             * @param b
             *            Input byte
             * @param hex
             *            Buffer to append 2 hex digits to
             */
            private static void appendHexByte(byte b, StringBuffer hex)
            {
                // Masking before the shift avoids sign extension: byte 0xAF (-81) gives (b &
                // 0xf0)>>4 = 10 → 'a' and b & 0xf = 15 → 'f', so "af".
                char b1 = hexDigits[(b & 0xf0) >> 4];
                char b2 = hexDigits[b & 0xf];
                hex.append(b1);
                hex.append(b2);
            }         
}
