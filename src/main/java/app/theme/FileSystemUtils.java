/*
 * Static helpers write and read text files, append to size-capped numbered log files, copy Android
 * assets with an MD5 check, probe asset and file names by suffix, delete files or directory trees,
 * and extract zip archives. createFile and ensureDir prepare paths for writers: createFile builds
 * missing parent directories through ensureDir and puts an empty file where no regular file
 * exists. ensureAssetCopied checks Md5Utils.hashFile against an expected digest and recopies
 * through copyAsset on a mismatch. unzip uses deletePath (deleteRecursive) to clear its
 * destination and to remove the archive when it finishes.
 */
package app.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @类名 FileSystemUtils
 * 
 */
public class FileSystemUtils {

	/**
	 * 文本写入文件
	 * @参数 filePathUrl
	 * @参数 str
	 * @return
	 * @返回类型 boolean
	 */
	public static boolean writeString(String filePathUrl,String str)throws IOException{
		 // IOException from createFile propagates to the caller, while write failures below are
		 // only printed and return false; FileWriter truncates any existing content.
		 File f = createFile(filePathUrl);  
		 FileWriter fileWriter = null;
			try {
				fileWriter = new FileWriter(f);
				fileWriter.write(str);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				StreamUtils.closeQuietly(fileWriter);
			}
		return false;
	}
    
    
    /**
     * 读取输入流所有内容
     * @param reader
     * @return
     */
    public static String readAll(Reader reader){
    	BufferedReader bufferedReader = null;
    	String readResult= null;
    	try{
    		bufferedReader = new BufferedReader(reader);
    		StringBuilder sb = new StringBuilder();
    		String line;
    		while ((line = bufferedReader.readLine()) != null) {
    			// Newlines go only between lines, so a trailing line terminator is lost: "a\nb\n"
    			// reads back as "a\nb".
    			if (sb.length() > 0) {
    				sb.append("\n");
    			}
    			sb.append(line);
    		}
    		readResult = sb.toString();
    	}catch(IOException e){
    		e.printStackTrace();
    	}finally{
    		if(bufferedReader != null){
    			try{
    				bufferedReader.close();
    			}catch(IOException e){
    				e.printStackTrace();
    			}
    		}
    	}
    	// Null means a read failed; empty input yields an empty string. Closing the BufferedReader
    	// also closes the caller's reader.
    	return readResult;
    }
    
    /**
     * 读写文件所有行
     * @param filePathUrl
     * @return
     */
    public static String readFile(String filePathUrl){
    	FileReader fileReader = null;
    	String readResult = null;
    	try{
    		File file = new File(filePathUrl);
    		// A missing path or a directory returns null without opening anything.
    		if(!file.exists()||!file.isFile()){//目录不存在或者该文件并不存在
    			return readResult;
    		}
    		
    		fileReader = new FileReader(file);
    		// readAll already closes fileReader, so the close in finally runs on a closed stream,
    		// which Closeable allows.
    		readResult = readAll(fileReader);
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}finally{
    		if(fileReader !=null){
    			try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return readResult;
    }

    /**
     * 日志类文件，按大小切分日志文件，防止单个日志文件太大
     * @param path
     * @param content
     * @param fileprefix
     * @param filixpostfix
     * @param filemaxlen
     */
    public static void appendLog(String path, String content,String fileprefix,String filixpostfix,int filemaxlen)
    {
    	int num = 0;
    	boolean flag = false;
    	
    	// 如果目录不存在，则新建目录
    	File dir = new File(path);
    	if ((!dir.isDirectory())) {
    		dir.mkdirs();
    	}
    		
    	// Probes prefix+num+postfix for num 0, 1, 2…, e.g. "log0.txt" then "log1.txt", and writes
    	// to the first file below filemaxlen.
    	while(!flag){
    		//按序号定位日志文件
    		File file = new File(path, fileprefix+num+filixpostfix);
    		// 如果文件不存在则 新建一个文件
    		if (!file.isFile()) {
    			try {
    				file.createNewFile();
    			} catch (IOException err) {
    				err.printStackTrace();
    			}
    		}
    		
    		// 文件大小限制于 maxLen
    		boolean used = (file.length() < filemaxlen);
    		if (!used) {			
    			num++;
    			continue;
    		} 			
    		// 往文件末尾追加数据
    		FileWriter fw = null;
    		try {
    			fw = new FileWriter(file, true);
    			fw.write(content);		
    			fw.write("\n");
    		}catch(IOException e){
    			e.printStackTrace();
    		}finally{
    			if(fw !=null){
    				try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
    			}
    		}
    		// The loop stops after one write attempt, even if that write failed.
    		flag = true;
    	}
    }
    
    /**
     * @功能描述 确保资源copy且md5正确
     */
    public static boolean ensureAssetCopied(Context context,String assetName,String md5,String targetPath){
    	boolean result = false;
    	// Any empty string argument or a null context returns false without touching the disk.
    	if(!TextUtils.isEmpty(md5)&&!TextUtils.isEmpty(targetPath)&&!TextUtils.isEmpty(assetName)&&context!=null){
    		File f = new File(targetPath);
    		if(f!=null){
    			// result starts true, so a file whose digest already matches counts as success
    			// without a copy.
    			result = true;
    			// hashFile returns "empty" for a missing path, which differs from any hex digest,
    			// so a missing target is copied.
    			String fileMd5 = Md5Utils.hashFile(f);
    			if(!md5.equals(fileMd5)){
    				if(f.exists()){
    					f.delete();
    				}
    				boolean copyed = copyAsset(context, assetName, targetPath);
    				// The copy is hashed again so a truncated or changed asset fails.
    				result = copyed && md5.equals(Md5Utils.hashFile(f));
    				// A bad copy is removed so the next call starts fresh instead of keeping a
    				// wrong file.
    				if(!result &&f.exists()){//copy失败，检测到此文件已存在，需要删除
    					f.delete();
    				}
    			}
    		}
    	}
    	return result;
    }
    
    
    
    /**
     * 拷贝assets文件
     * @param context
     * @param srcAssetPath
     * @param dstPath
     */
	public static boolean copyAsset(Context context,String srcAssetPath,String dstPath){
		boolean result = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try{
			AssetManager am = context.getAssets();
		    is = am.open(srcAssetPath);
			File ftmp = new File(dstPath);
			// createFile makes the parent directories before the stream opens.
			ftmp = createFile(ftmp.getAbsolutePath());
			fos = new FileOutputStream(ftmp);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
			    fos.write(buffer, 0, n);
			}
			// true only after the whole asset has streamed; errors on close below do not change
			// it.
			result = true;
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(is != null){
				 try{
					 is.close();
				 }catch(IOException ee){
					 ee.printStackTrace(); 
				 }
			}
			if(fos != null){
				try{
					fos.close();
				}catch(IOException ee){
					 ee.printStackTrace(); 
				}
			}
		}
		return result;
	}
	
	public static boolean assetExists(Context context,String assetName){
		return AssetIndexCache.assetExists(context, assetName);
	}
	
	/**
	 * Tries the exact name, then ".xml", then ".9", and returns only the file name; "drawable/btn"
	 * with just "drawable/btn.xml" present gives "btn.xml".
	 */
	public static String resolveAssetName(Context ctx,String path){
		File file = new File(path);
		String dir = file.getParent();
		String name = file.getName();
		if(assetExists(ctx,dir+File.separator+name)){
			return name;
		}
		if(assetExists(ctx,dir+File.separator+name+".xml")){
			return name+".xml";
		}			
		if(assetExists(ctx,dir+File.separator+name+".9")){
			return name+".9";
		}
		return null;
	}
    public static File createFile(String fileurl)throws IOException{
		File file = new File(fileurl);

		// Parent directories are only made when the target is missing.
		if(!file.exists()){// 创建文件夹
			ensureDir(file.getParent());
		}
		// An existing regular file is returned unchanged with its content; a directory at the path
		// is only replaced if delete() succeeds, which needs it to be empty.
		if(!file.isFile()){
			file.delete();
			file.createNewFile();//创建文件
		}
		return file;
    }
	/**
	 * 确保目录存在，同名文件会被删除
	 * @param path
	 */	
	public static File ensureDir(String path){
		File dir = new File(path);
		
		if(!dir.exists()){
			dir.mkdirs();
		}
		else if(!dir.isDirectory()){
			deleteRecursive(dir);
			dir.mkdirs();
		}
		return dir;
	}
	
	public static boolean isDir(String pathName){
		File file = new File(pathName);
		return file.exists()&&file.isDirectory();
	}
	public static boolean isFilePath(String pathName){
		File f = new File(pathName);
		return f.exists() && f.isFile();
	}
	/**
	 * Probes in this order: exact, .png, .xml, .9, .9.png, .jpg, returning the name only;
	 * "res/icon" with just icon.9.png present gives "icon.9.png".
	 */
	public static String findFileName(String path){
		File file = new File(path);
		if(file.exists()&&file.isFile()){
			return file.getName();
		}
		
		file = new File(path+".png");
		if(file.exists()&&file.isFile()){
			return file.getName();
		}
		
		file = new File(path+".xml");
		if(file.exists()&&file.isFile()){
			return file.getName();
		}
			
		file = new File(path+".9");
		if(file.exists()&&file.isFile()){
			return file.getName();
		}
		
		file = new File(path+".9.png");
		if(file.exists()&&file.isFile()){
			return file.getName();
		}
		
		file = new File(path+".jpg");
		if(file.exists()&&file.isFile()){
			return file.getName();
		}
		return null;
	}
	/**
	 * 删除文件夹或文件
	 * @param fileNamePath
	 */
	public static boolean deletePath(String fileNamePath){
		File rootFile = new File(fileNamePath);
		return deleteRecursive(rootFile);
	}
	
	/**
	 * 递归删除文件或目录，删除前先重命名
	 * @param rootFile
	 */
	public static boolean deleteRecursive(File rootFile){
		boolean flag= true;
		// A null or missing path counts as deleted and returns true.
		if(rootFile==null||!rootFile.exists()){//该文件不存在,不用删除
			return flag;
		}
		
		if(rootFile.isDirectory()){
			//先递归删除所有子文件
			File[] subFile = rootFile.listFiles();
			if(subFile!=null){
				for(File file:subFile){
					// Child results are ignored; the return value reflects only the deletion of
					// rootFile itself.
					deleteRecursive(file);
				}
			}
			// The entry is renamed to its path plus the current millisecond time, then deleted
			// under that name; if the rename fails, delete targets a nonexistent path and returns
			// false.
			File delete = new File(rootFile.getAbsolutePath() + System.currentTimeMillis());
			rootFile.renameTo(delete);
			flag = delete.delete();
		}else{
			File delete = new File(rootFile.getAbsolutePath() + System.currentTimeMillis());
			rootFile.renameTo(delete);
			flag = delete.delete();
		}
		return flag;
	}
	
	/**
	 * 解压缩一个文件
	 * @param zipfile
	 * @param dstFolderPath
	 */
	public static void unzip(String zipfile,String dstFolderPath)throws IOException{
		boolean isErr = false;
		DataOutputStream dosDst = null;
		FileOutputStream fosDst = null;
		ZipFile zipFile = null;
		InputStream in = null;
		try{ 
		   	File rootFile = new File(dstFolderPath);
		   	// Any existing destination is wiped first, so extraction never merges into old
		   	// content.
		   	if(rootFile.exists())
		       	deletePath(dstFolderPath);

		   	rootFile.mkdirs();
		    zipFile=new ZipFile(zipfile); 
		   	dstFolderPath = dstFolderPath.replace('/','/');
		   	if(dstFolderPath.startsWith("//"))
		    	dstFolderPath= dstFolderPath.replaceFirst("//", "//");
		   	// Canonical root plus a trailing separator, so a sibling like "out2" does not pass a
		   	// prefix check against "out".
		   	String dstRoot = new File(dstFolderPath).getCanonicalPath() + File.separator;
		   	
		   	Enumeration<?> entries = zipFile.entries();
		   	ZipEntry zipEntry = null;
		   	while (entries.hasMoreElements()) { 
		    	zipEntry = (ZipEntry) entries.nextElement();
		    	// 跳过指向目标目录之外的条目
		    	if(!new File(dstFolderPath+"/"+zipEntry.getName()).getCanonicalPath().startsWith(dstRoot))
		    		continue;
		    	if (zipEntry.isDirectory()) {// process the directory entry.	  
		    		File unziproot=new File(dstFolderPath+"/"+zipEntry.getName());
		    		if(!unziproot.exists())
		    			unziproot.mkdirs();
		    		continue; 
		    	} 

		    	// process the file entry
		    	String strEntry = zipEntry.getName().replace('/','/');
		    	if(strEntry.startsWith("//"))
		        	strEntry = strEntry.replaceFirst("//", "//");
		    	
		    	// Makes the entry's parent directories from the part up to the last '/':
		    	// "a/b/c.txt" gives "a/b/".
		    	int pos=strEntry.lastIndexOf('/');
		    	if(pos!=-1){
		    		String dstDir = strEntry.substring(0,pos+1);
		    		File dirFile=new File(dstFolderPath+"/"+dstDir);
		    		if(!dirFile.exists())
		    			dirFile.mkdirs();
		    	} 
		    	
		    	//解压文件数据
		    	try{
		    		File file = new File(zipEntry.getName());
		    		File dstFile = new File(dstFolderPath+"/"+file.getPath());
		    		// An existing file is replaced rather than appended to.
		    		if(dstFile.exists())
		    			dstFile.delete();

		    		dstFile.createNewFile();
		    		fosDst  = new FileOutputStream(dstFile);
		    		dosDst = new DataOutputStream(fosDst);
		    		in = zipFile.getInputStream(zipEntry);

		    		byte[] buffer = new byte[1024*4]; 
		    		int length;  
		    		while((length = in.read(buffer))!= -1) {  
		        		dosDst.write(buffer, 0, length);
		        	} 
		    	}finally{
		    		StreamUtils.closeQuietly(fosDst); 
		    		StreamUtils.closeQuietly(dosDst);
		    		StreamUtils.closeQuietly(in);
		    	}
				// Nulled so the outer finally does not close these streams a second time.
				fosDst = null;
		    	dosDst=null;
		    	in = null;
		   	} 
		} catch(ArrayIndexOutOfBoundsException aie){ 
		    // Array index errors raised while reading the archive surface as IOException.
		    isErr = true;
		    throw new IOException(aie);
		} catch(IOException e){ 
		    isErr = true;
		    throw e;
		}finally{
		    if (zipFile != null)		    
		        zipFile.close();
		    StreamUtils.closeQuietly(fosDst); 
		    StreamUtils.closeQuietly(dosDst); 

		    // The archive is deleted whether extraction succeeds or fails; on failure the
		    // destination is also removed so no partial tree remains.
		    deletePath(zipfile);
		    if(isErr){
		        deletePath(dstFolderPath);
		        deletePath(zipfile);
		     }
		  }
	}
	
	/**
	 * 重命名文件
	 * @param name
	 * @param dstName
	 */
	public static void renameFile(String name,String dstName){
		File tmp = new File(name);
		// The boolean from renameTo is ignored, so a failed rename goes unnoticed.
		tmp.renameTo(new File(dstName));
	}
}
