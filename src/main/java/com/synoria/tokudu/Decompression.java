/*
 * Restores files from the archive layout that Compression writes. Each entry's header (UTF-16BE
 * name length, name and total compressed length) is read, then length-prefixed zlib segments are
 * inflated one by one with decompressData and appended to the output file. The remaining
 * compressed length counts down until it reaches zero. Reaching the end of the archive ends the
 * loop through EOFException, and the entryOpen flag decides whether that end counts as success.
 */
package com.synoria.tokudu;

import com.jcraft.jzlib.ZInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Decompression {

	private static final int BUFFERSIZE = 1024;
	
	/**
	 * Inflates one whole zlib stream in 1024-byte reads and returns the plain bytes, or null if
	 * the stream is invalid; decompressFiles treats null as a corrupt block.
	 */
	public static byte[] decompressData(byte[] data) {
		byte[] decompressedData=null;
		try{
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ZInputStream zip = new ZInputStream(bis);
			byte[] buf = new byte[BUFFERSIZE];
			int num;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			while ((num = zip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			
			decompressedData = baos.toByteArray();
			baos.flush();
			baos.close();
			zip.close();
			bis.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
		return decompressedData;
	}
	
	/**
	 * Returns -1 for null or empty arguments, -2 for an empty archive or a FileNotFoundException,
	 * -3 for other I/O errors or an archive that ends inside an entry, and 1 when it ends cleanly
	 * between entries.
	 */
	public static int decompressFiles(String zipFullFileName,String fullDestDir) {
		int result;
		
		do{
			//handle exceptions of given dest directory and compressed file names
        	if (fullDestDir==null || fullDestDir.length()<1
        	|| zipFullFileName==null || zipFullFileName.length()<1){
        		result=-1;
        		break;
        	}
        	// Before decompressing create dest directory
        	File dirFile=new File(fullDestDir);
        	if (!dirFile.exists()){
        		dirFile.mkdirs();
        	}
        	
        	RandomAccessFile zipFile=null;
        	FileOutputStream fileOut=null;
        	// Set to true once an entry's name length has been read and back to false after its
        	// output file closes, so an EOF can be told apart from a truncated archive.
        	boolean entryOpen=false;
        	
        	try{
    			// Opening with "r" does not create the archive. A missing path therefore raises
    			// FileNotFoundException and returns -2.
    			zipFile=new RandomAccessFile(zipFullFileName, "r");
    			// break leaves the do-while(false) block, but the finally block still runs and
    			// closes the archive a second time.
    			if (zipFile.length()==0L){ 		//zero file
    				zipFile.close();
    				result=-2;
    				break;
    			}
 
    			// read entries until the end of the archive raises EOFException
    			do{        				
    				
    				short shortNameLen;
    				byte[] shortNameBytes;
    				String shortFileName;
    				// get file name length
    				shortNameLen=zipFile.readShort();
    				entryOpen=true;
    				shortNameBytes=new byte[shortNameLen*2];
    				// get file name
    				zipFile.read(shortNameBytes,0,shortNameLen*2);
    				
    				// The byte array holds two bytes per stored unit, matching how the writer
    				// divided by two.
    				shortFileName=new String(shortNameBytes,"UnicodeBigUnmarked");
    				// get compressed file content length
    				int fileLen = zipFile.readInt();
    				
    				// Only the first entry appends the separator, because later entries already
    				// see a path that ends with it.
    				if (!fullDestDir.endsWith(File.separator))
    					fullDestDir +=File.separator;
    				
    				// Rejecting separators, "." and ".." keeps every entry written directly inside
    				// fullDestDir.
    				if (!isPlainFileName(shortFileName))
    					throw new IOException("Invalid entry name: " + shortFileName);
    				
    				File file = new File(fullDestDir + shortFileName);
    				fileOut = new FileOutputStream(file);
    				do{
    					// get compressed content segment length
    					int blockSize=zipFile.readInt();
    					byte[] contentSeg = new byte[blockSize];
    					zipFile.readFully(contentSeg,0,blockSize);
        				// write decompressed data
    					byte[] plainSeg = decompressData(contentSeg);
    					if (plainSeg==null)
    						throw new IOException("Corrupt block in entry: " + shortFileName);
    					fileOut.write(plainSeg);
    					// reduce residual compressed length
    					fileLen-=(blockSize+4);
    					
    				}while(fileLen!=0);
    				
    				fileOut.close();
    				entryOpen=false;
    			}while(true);

    		}
			catch(EOFException e){
    			result=-3;
        		try{
        			if (fileOut!=null)
        				fileOut.close();
        			if (zipFile!=null)
        				zipFile.close();
        		}catch(IOException e1){
        			// A failed close ends the method with -3, and the finally block still runs
        			// before the return.
        			return result;
        		}
        		// An EOF reached while an entry is open means the archive was cut short, so only
        		// an EOF at an entry boundary returns 1.
        		result=entryOpen ? -3 : 1;
        	}
			catch(FileNotFoundException e){
				// Reached when the archive is missing or an output file cannot be created. Returns -2.
				result=-3;
        		try{
        			if (fileOut!=null)
        				fileOut.close();
        			if (zipFile!=null)
        				zipFile.close();
        		}catch(IOException e1){
        			return result;
        		}
				e.printStackTrace();
				result=-2;
			}
			catch(IOException e){
				result=-3;
        		try{
        			if (fileOut!=null)
        				fileOut.close();
        			if (zipFile!=null)
        				zipFile.close();
        		}catch(IOException e1){
        			return result;
        		}
				e.printStackTrace();
				result=-3;
			}
			finally{
				try{
					if (fileOut!=null)
						fileOut.close();
					if (zipFile!=null)
						zipFile.close();
				}catch(IOException e1){
				}
			}
        	
		}while(false);
		
		return result;
	}
	
	/**
	 * Accepts only a single non-empty path component with no NUL character, checking both kinds of
	 * slash as well as the platform separator.
	 */
	private static boolean isPlainFileName(String name) {
		return name.length() > 0
			&& !name.equals(".") && !name.equals("..")
			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
			&& name.indexOf(File.separatorChar) < 0
			&& name.indexOf('\0') < 0;
	}
}
