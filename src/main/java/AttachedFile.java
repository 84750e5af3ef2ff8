/*
 * Wraps an attachment Swing component, AttachedFileJComponent, as a host plug-in that exposes it
 * through named properties, an icon, a tooltip and callbacks the inner component calls back into.
 * A static block loads a properties bundle for the default locale once per class load, with the
 * en_US file as fallback. The client API is stored only by setSystemCallback, so methods that use
 * m_Client need that call to have happened first. The ID and member getters load form and task
 * data lazily on their first call through initData, and setProperty forwards commands and mode
 * switches to the inner component.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import pe.pase.ClientAPI;
import pe.pase.FormAPI;
import pe.pase.MemberRecord;
import pe.pase.Task;

import plugin.IPlugInCallback;
import plugin.IPlugInComponent;
import plugin.IPlugInPropertyEditor;
import plugin.ISystemCallback;
import plugin.toolkit.UseDefaultEditor;

public class AttachedFile implements IPlugInComponent, IPlugInCallback {
    
   private ISystemCallback m_SystemCallback;
   private ClientAPI m_Client;    
   private FormAPI m_Form;
   private AttachedFileJComponent m_jcmp;
   /**
    * Names returned by getPropertyList; getProperty and setProperty also accept other names that
    * are not listed here.
    */
   private String[] m_propertylist={"MaxSize","ModifyMode"};
    
   private String m_artInsID;
   private String m_taskID;
   private String m_artID;
   private String m_memName;
   private String itemID;
   /**
    * Set to true only by the attach, save, open and delete switches and never reset here, so
    * hasModify stays true once any of them has been set.
    */
   private boolean bModify;
   /**
    * Shared by all instances; stays null if both the locale file and the en_US file fail to load.
    */
   private static PropertyResourceBundle bundle = null;
    static {
        try {
            String bundleName = "/AttachedFile";
   		// 获得操作系统的语言
   		Locale lo = Locale.getDefault();
   		// 附加当前区域后缀，失败时改用 en_US
   		if (lo != null) {
   			// For example a zh_CN locale yields "/AttachedFile_zh_CN.properties"; an empty locale
   			// string leaves the bare "/AttachedFile" name.
   			String loName = lo.toString();
   			if (loName.length() > 0)
   				bundleName = bundleName + "_" + loName;
                        }
            // The leading slash resolves the file from the classpath root.
            InputStream is = AttachedFile.class.getResourceAsStream(bundleName +".properties");
            // A missing file gives a null stream, which makes the constructor throw, so control
            // falls through to the en_US load in the catch block.
            bundle = new PropertyResourceBundle(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("AttachedFile::static initiate bundle Error!" + ex);
            InputStream is = AttachedFile.class.getResourceAsStream("/AttachedFile_en_US" +".properties");
            try{
                bundle = new PropertyResourceBundle(is);
                is.close();
            }catch(Exception e){
                e.printStackTrace();
                System.out.println("AttachedFile::static initiate bundle US Error!" + e);
            }      
        }
		
    }
    // 以给定的键在当前区域所选中的属性文件中获得对应字符串
    public static String getString(String key)
    {
            try {
                    // A missing key returns the key itself, so getString("AttachedFile") yields
                    // "AttachedFile" when the bundle lacks it.
                    return bundle.getString(key);
            } catch (MissingResourceException e) {
            }
            return key;
    }    
    
    public AttachedFile() {
        m_Form=null;
        itemID="";
        m_memName="";
        m_artID="";
        m_taskID="";
        m_artInsID="";
        bModify=false;
        // Runs after the fields are initialised because the inner component receives this object
        // as its callback and may query it.
        initGUI();
    }
    
    private void initGUI() {
	    this.m_jcmp=new AttachedFileJComponent(this);
    }
    
    public long getServerTime()
    {
    	// The local clock is the default; it is replaced only when a client exists and its call
    	// succeeds, so a failure still returns local time.
    	long serverTime = System.currentTimeMillis();
    	try
    	{
    		if (this.m_Client != null)
    		{
    			serverTime = m_Client.getServerTime();
    		}
    	}
    	catch(Exception e)
    	{
    		System.out.println("AttachFile.getServerTime() error :" + e);
    	}
    	return serverTime;
    }
    
    public IPlugInCallback getPlugInCallback() {
        return this;
    }
    
    public void setSystemCallback(ISystemCallback callback) {
        this.m_SystemCallback = callback;
        // Every later use of m_Client depends on this assignment.
        this.m_Client=m_SystemCallback.getClientAPI();
    }
    
    public String getActionCommand() {
	    return "AttachedFile";
    }
    
    public String getImageFile() {
        return "images/attachfile.gif";
    }
    
    public ImageIcon getImageIcon() {
        try {
            InputStream in=this.getClass().getResourceAsStream("images/attachfile.gif");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the icon into memory one byte at a time; on an IOException the icon is built
            // from the resource URL instead.
            for (int read = in.read(); read != -1; read = in.read()) {
                baos.write(read);
            }
            in.close();
    		return new ImageIcon(baos.toByteArray());
        }
        catch (IOException e) {
            return new ImageIcon(this.getClass().getResource("images/attachfile.gif"));                
        }
    }
    
    public javax.swing.JComponent getJComponent() {
	    return m_jcmp;
    }
    
    public String[] getPropertyList() {
        return m_propertylist;
    }
    
    public Object getProperty(String name) {

        // Unknown names return null, and "dbtype" is matched ignoring case and always reports
        // "longtext".
        if(name.equals(""))
            return "";
        else if(name.equals("FileCount"))
            return new Integer(m_jcmp.getFileCount());
        else if(name.equals("FileList"))
            return m_jcmp.getFileList();
        else if(name.compareToIgnoreCase("dbtype")==0 )
            return "longtext";
        else if(name.equals("ItemID"))
            return itemID;
        else if(name.equals("MaxSize"))
            return m_jcmp.getMaxSize();
        else if(name.equals("ModifyMode"))
            return m_jcmp.canModify();
        else
            return null;
    }

    public void setProperty(String name, Object obj) {
        // obj must be non-null, because toString is called before any name is matched.
        String strobj=obj.toString();
       if(name.equals("attach")) {
            // Boolean.valueOf(String) gives true only for "true" in any letter case, so "1" or
            // "yes" turn the mode off.
            m_jcmp.setAttachMode(Boolean.valueOf(strobj).booleanValue());
            bModify=true;
        }else if(name.equals("save")) {
            m_jcmp.setSaveMode(Boolean.valueOf(strobj).booleanValue());
            bModify=true;
        }else if(name.equals("open")) {
            m_jcmp.setOpenMode(Boolean.valueOf(strobj).booleanValue());
            bModify=true;
        }else if(name.equals("delete")) {
            m_jcmp.setDeleteMode(Boolean.valueOf(strobj).booleanValue());
            bModify=true;
        }else if(name.equals("checkPassword")) {
            m_jcmp.setCheckPassword(Boolean.valueOf(strobj).booleanValue());
        }else if(name.equals("modify")) {
            m_jcmp.setModifyMode(Boolean.valueOf(strobj).booleanValue());
        }else if(name.equals("uploadAll")) {
            // A false value does nothing; a true value throws only when the inner bulk action
            // reports failure, letting the host abort its save.
            if(Boolean.valueOf(strobj).booleanValue()==true && m_jcmp.uploadAllFile()==false)
                throw new RuntimeException("Upload all file fail.");
        }else if(name.equals("renameAll")) {
            if(Boolean.valueOf(strobj).booleanValue()==true && m_jcmp.renameAllFile()==false)
                throw new RuntimeException("rename all file fail.");
        }else if(name.equals("deleteFileSure")) {
            if(Boolean.valueOf(strobj).booleanValue()==true && m_jcmp.deleteFileSure()==false)
                throw new RuntimeException("Delete file sure fail.");
 	} else if(name.equals("FileList")) {
            // FileList and AppendFileList pass the raw object through without conversion.
            m_jcmp.setFileList(obj);
        } else if(name.equals("AppendFileList")) {
            m_jcmp.appendFileList(obj);
        } else if(name.equals("ItemID")) {
            // The typed properties cast directly, so MaxSize needs an Integer and ModifyMode a
            // Boolean, unlike "modify", which parses a string, even though both reach
            // setModifyMode.
            itemID=(String)obj;
        } else if(name.equals("MaxSize")) {
            m_jcmp.setMaxSize(((Integer)obj).intValue());
        } else if(name.equals("ModifyMode")) {
            m_jcmp.setModifyMode(((Boolean)obj).booleanValue());
        }
    }
    
    public IPlugInPropertyEditor getPropertyEditor(String name) {
        if(name.compareTo("source")==0) {
            return new UseDefaultEditor(5);
        }
        else if(name.equals("MaxSize")) {
            return new UseDefaultEditor(1);    
        }
        else if(name.equals("ModifyMode")) {
            return new UseDefaultEditor(0);    
        }
        else
            return new UseDefaultEditor(-1);
    }
    
    public String getTooltip() {
        return getString("AttachedFile");
    }

    public void attachFile(String fileName, String filePath,boolean bMultiFile) {
        m_jcmp.attachFile(fileName, filePath,bMultiFile);
    }

    public void performOpenFileCheck() {
        if (m_SystemCallback != null) 
        {
            //get open file check button
            javax.swing.JComponent jc = m_SystemCallback.getCompByName("_AF_OpenCheck");
            // Only a JButton registered under "_AF_OpenCheck" is clicked; doClick fires its action
            // listeners as if the user had pressed it, and any other component type is ignored.
            if ( (jc != null) && (jc instanceof JButton)) 
            {
                    JButton jb = (JButton) jc;
                    jb.doClick();
            }
        }
        else
        {
            System.out.println("m_SystemCallback=null!");
        }
    }
    
    public boolean checkPassword(String password)
    {
    	// Returns false without asking the server when there is no client, no password or no
    	// current member; otherwise the server decides.
    	if (m_Client == null) 
		{
			return false;
		}
    	if (password == null)
		{
			return false;
		}
		MemberRecord mr = m_Client.getCurrentMember();
		if (mr == null)
		{
			return false;
		}
		return m_Client.checkPassword(mr.getID(), password);
    }

    /**
     * Checks whether this component has been modified.
     *@return: if this component is changed, return true,
     * else if it is all the same still ,return false.
     */
    public boolean hasModify() {
        return bModify;
    }
    
    public String getFlowServerIP()
    {
    	return m_Client.getFlowServerIP();
    }
    
   public String getFlowServerPort()
    {
    	return m_Client.getFlowServerPort();
    }

    public String getArtInsID()
    {
    	// A null m_Form marks the data as not yet loaded; if getFormAPI returns null, initData
    	// runs again on every call.
    	if (m_Form == null)
		{
			initData();
		}
    	return m_artInsID;
    }

    public String getTaskID()
	{
    	if (m_Form == null)
		{
    		initData();
		}
    	return m_taskID;
    }

    public String getArtifactID()
	{
    	if (m_Form == null)
		{
    		initData();
		}
    	return m_artID;
    }

    public String getMemberName()
	{
    	if (m_Form == null)
		{
    		initData();
		}
    	return m_memName;
    }
    
    private void initData()
	{
		// Throws a NullPointerException if setSystemCallback has not supplied a client yet.
		m_Form = m_Client.getFormAPI(m_jcmp);
		if (m_Form != null)
		{
			Task mTask = m_Form.getCurrentTask();

			if (mTask != null)
			{
				// The task and member values are read only when the form has a current task;
				// without one the task ID becomes empty.
				m_taskID = mTask.getID();
				
				String memberID = mTask.getMemberID();
				MemberRecord mr = m_Client.getMemberByID(memberID);
				if (mr != null)
				{
					m_memName = mr.getName();
				} else {
					m_memName = "Unknown";
				}
			}
			else
			{
				m_memName = "Unknown";
				m_taskID = "";
			}

			// Keeps its prior value, an empty string from the constructor, when no form is
			// returned.
			m_artInsID = m_Form.getArtInstanceID();							        	
			m_artID = m_Form.getArtifactID();
	    }
		// Runs even when no form was found and overwrites the task member's name, so m_memName
		// always ends as the current member's name or "Unknown".
		MemberRecord mCurrentMember = m_Client.getCurrentMember();
		if (mCurrentMember != null)
		{
			m_memName = mCurrentMember.getName();
		}else{
			m_memName = "Unknown";
		}
	}
}
