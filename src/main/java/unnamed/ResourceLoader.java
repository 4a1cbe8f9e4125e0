/*
 * Reads arrays from classpath resources with DataInputStream, so numbers are big-endian and
 * strings are in the modified UTF-8 that writeUTF produces. The leading "/" resolves each file
 * name from the classpath root. Each reader catches any exception, prints its trace and returns
 * what it has. That is null if nothing was allocated, otherwise an array that may be only partly
 * filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader {
	
	/**
	 * The caller supplies the string count, and the file holds only the strings.
	 */
	public static String [] readUtfArray (String fileName, int size) {
		String [] a = null;
	    InputStream stream;
	    
		try {
		    stream = "".getClass().getResourceAsStream("/" + fileName);
		    DataInputStream dis = new DataInputStream(stream);
		    a = new String[size];
			for (int i = 0; i < size; i ++)				
				a[i] = dis.readUTF();
			stream.close();
		} 
		catch (Exception e) { e.printStackTrace(); } 
		return a;
	}
	
	public static String[] readCountedUtfArray (String fileName) {
		String [] a = null;
	    InputStream stream;
	    
		try {
		    stream = "".getClass().getResourceAsStream("/" + fileName);
		    DataInputStream dis = new DataInputStream(stream);
		    // File layout: an int count, then that many strings.
		    a = new String [dis.readInt()];
			for (int i = 0; i < a.length; i ++)				
				a[i] = dis.readUTF();
			stream.close();
		} 
		catch (Exception e) { e.printStackTrace(); } 
		return a;
	}
	
	public static byte[][] readByteMatrix (String fileName) {
		byte [][] a = null;
	    InputStream stream;
	    
		try {			
		    stream = "".getClass().getResourceAsStream("/" + fileName);
		    DataInputStream dis = new DataInputStream(stream);
		    // File layout: int rows, int cols, then rows times cols bytes, row by row.
		    int rows = dis.readInt();
		    int cols = dis.readInt();
		    
		    a = new byte[rows][cols];
		    for (int i = 0; i < rows; i ++) 							
				for (int j = 0; j < cols; j ++)					
					a[i][j] = dis.readByte();
			stream.close();
		} 
		catch (Exception e) { e.printStackTrace(); } 
		return a;	
	}

	public static short[][] readShortMatrix (String fileName) {
		short [][] a = null;
	    InputStream stream;	    
		try {			
		    stream = "".getClass().getResourceAsStream("/" + fileName);
		    DataInputStream dis = new DataInputStream(stream);
		    // Same layout as readByteMatrix, but with short dimensions and short values.
		    short rows = dis.readShort();
		    short cols = dis.readShort();
		    
		    a = new short[rows][cols];
		    for (int i = 0; i < rows; i ++) 							
				for (int j = 0; j < cols; j ++)					
					a[i][j] = dis.readShort();
			dis.close();
		} 
		catch (Exception e) { e.printStackTrace(); } 
		return a;			
	}
	
}
