/*
 * Packs files into a single archive made of consecutive entries, using zlib through jzlib.
 * compressFiles reads each input in chunks of up to 2048 bytes and passes every chunk separately
 * to compressData, so each chunk becomes its own zlib stream. Each entry's total-length field is
 * written as a placeholder and filled in by seeking back once all of its segments are written.
 * Decompression.decompressFiles reads this layout.
 */
package com.synoria.tokudu;

import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Compression {
	public static final int COMPRESSION_NONE = 0;
	public static final int COMPRESSION_MIN = 1;
	public static final int COMPRESSION_MAX = 9;
	/**
	 * Passed straight to ZOutputStream as the level, where -1 selects zlib's default level.
	 */
	public static final int COMPRESSION_DEFAULT = -1;
	
	/**
	 * Largest uncompressed chunk per segment: a 5000-byte file becomes segments built from 2048,
	 * 2048 and 904 bytes.
	 */
	private static final int BUFFERSIZE = 2048;
	
	/**
	 * Deflates object[off, off+len) into a complete zlib stream held in memory and returns its
	 * bytes, or null when an IOException is caught. Closing zo before toByteArray flushes the
	 * stream trailer into bo.
	 */
	public static byte[] compressData(byte[] object,int off,int len,int compressType){
		byte[] data=null;
		try{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZOutputStream zo = new ZOutputStream(bo,compressType);
			DataOutputStream out=new DataOutputStream(zo);
			out.write(object, off, len);
			out.flush();
			zo.close();
			data=bo.toByteArray();
			bo.close();
		}catch(IOException e){			
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Returns -1 for null or empty arguments, -2 if any I/O fails, and 1 otherwise. Input paths
	 * that do not exist are skipped and write no entry.
	 */
	public static int compressFiles(String[] fullFileNames,String zipFullFileName){
		int result;
		// compressed file structure, per file:
		// shortFileNameLen (in chars) + fileName + compressedTotalLen + { fileContentSegLen + fileContentSeg... }
		
        do{
        	if (fullFileNames==null || fullFileNames.length<1
        		|| zipFullFileName==null || zipFullFileName.length()<1){
        		result=-1;
        		break;
        	}

        	// before compressing create destination directory
        	int fileCount=fullFileNames.length;
        	// The destination folder is found only by the last backslash, so a path that uses only
        	// forward slashes creates no directory.
        	int pos = zipFullFileName.lastIndexOf('\\');
        	if (pos>=0){
        		String destDir=zipFullFileName.substring(0,pos);      		
        		File dirFile=new File(destDir);
        		if (!dirFile.exists()){
        			dirFile.mkdirs();
        		}
        	}
        	
        	RandomAccessFile zipFile=null;
        	FileInputStream fileIn=null;
        	try{
        		File f=new File(zipFullFileName);
    			// Removing an existing archive first keeps stale bytes from a longer earlier
    			// archive out of the file.
    			if (f.exists()){
    				f.delete(); 
    			}
    			zipFile=new RandomAccessFile(zipFullFileName, "rw");    			
    			int totalCompFileLen=0;
    			
    			for (int index=0;index<fileCount;index++){    				

    				File file=new File(fullFileNames[index]);
    				if (!file.exists())
    					continue;
    				
    				fileIn=new FileInputStream(file);

    				int compLen=0, len=0, bytesCountBeforeFileLen=0;
    				byte[] fileNameBytes;
    				
    				// write file name length
					fileNameBytes=fullFileNames[index].substring(fullFileNames[index].lastIndexOf('\\')+1).getBytes("UnicodeBigUnmarked");
    				zipFile.writeShort(fileNameBytes.length/2); 
					bytesCountBeforeFileLen+=2;
					// write file name
    				zipFile.write(fileNameBytes); 
    				bytesCountBeforeFileLen+=fileNameBytes.length;
    				// reserved for updating later
    				zipFile.writeInt(0); 
    				bytesCountBeforeFileLen+=4;

    				byte[] data=new byte[BUFFERSIZE];
        			byte[] compData;        			
    				while (true){
    					len=fileIn.read(data,0,BUFFERSIZE);
    					if (len==-1)
    						break;

    					// The archive stores each compressed chunk with an int prefix giving its
    					// length, and compLen counts those 4 bytes as well.
    					compData=Compression.compressData(data, 0, len, Compression.COMPRESSION_DEFAULT);
    					zipFile.writeInt(compData.length);
    					zipFile.write(compData); 
    					compLen+=compData.length + 4;
    				}
    				// file total length
    				zipFile.seek(totalCompFileLen + bytesCountBeforeFileLen - 4);
    				zipFile.writeInt(compLen);    				
    				// next start position of file
    				totalCompFileLen+= bytesCountBeforeFileLen + compLen;
    				zipFile.seek(totalCompFileLen);
    				fileIn.close();
    			}
    			zipFile.close();    			
    			result=1;
        	
        	}catch(IOException e){
        		e.printStackTrace();
        		result=-2;
        		if (fileIn!=null){
        			try{ fileIn.close(); }catch(IOException ignored){}
        		}
        		if (zipFile!=null){
        			try{ zipFile.close(); }catch(IOException ignored){}
        		}
        	}

        }while(false);
		return result;
	}
}
