/*
 * Computes MD5 digests of files and compares them byte by byte; FileListTableModel stores a
 * download's digest and compares it before uploading. main compares the two files named by its
 * arguments and prints true or false.
 */
import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class MD5 
{
    static final int BUFLEN = 8*1024;

    public static boolean compareMD5(File f1,File f2) throws Exception
    {
       // Read or digest errors propagate as exceptions instead of returning false.
       return equalsByteArray(getMD5(f1), getMD5(f2));    
    }
     
    public static void main(String args[]) 
    {
        try {
            File reference = new File(args[0]);
            File modified = new File(args[1]);
            
            boolean bCompareSuc = compareMD5(reference,modified);
            System.out.println(bCompareSuc);
            
        } catch (Exception err) {
            System.err.println(err);
        }    
    }
    
    public static byte[] getMD5(File file) throws Exception
    {
          byte[] digestRef = null;
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");            
                DigestInputStream in = new DigestInputStream(new FileInputStream(file), md5);
                byte[] buffer = new byte[BUFLEN];
                int number = 0;
                // DigestInputStream updates the digest as bytes pass through, so this loop only
                // drains the file and the buffer contents are discarded.
                while (number != -1) {
                    number = in.read(buffer);
                }
                in.close();
                digestRef = md5.digest();
            } catch(Exception e) {
                System.out.println(e);
                // Prints the error, then rethrows it so callers still see the failure.
                throw e;
            }
        return digestRef;
    }


    public static boolean equalsByteArray(byte[] b1, byte[] b2) 
    {
    	boolean bEqual = true;
        // Either array null gives false, even when both are null.
        if (b1==null || b2==null) 
        	return false;
        
        if (b1.length != b2.length) 
        	return false;
        
        for (int i=0; i<b1.length; i++) 
        {
        	if (b1[i] != b2[i])
        	{
        		bEqual = false;
        		break;
        	}
        }
        return bEqual;
    }
}
