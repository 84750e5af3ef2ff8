// Stand-in for the workflow server's record of one attached file. Its text form, which the host
// keeps in the form's field, is one record per file, records parted by "\n\n" and fields by "\t\t".
package pe.filesystem;

import java.io.Serializable;
import java.util.UUID;
import java.util.Vector;

public class AttachFileInfo implements Serializable
{
    private static final String lineSp = "\n\n";
    private static final String fieldSp = "\t\t";

    private String fileID;
    private String fileName;
    private String taskID = "";
    private String artifactID = "";
    private String artInsID = "";
    private String memberName = "";
    private long saveTime;
    private String itemID = "";
    private long fileSize;
    private String note = "";
    private boolean upload;
    private boolean download;
    private String uploadPath;

    public AttachFileInfo(String fileName)
    {
        this.fileName = fileName;
        fileID = UUID.randomUUID().toString();
    }

    public static String mergeAttachFileInfo(Vector infos)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < infos.size(); i++)
        {
            AttachFileInfo info = (AttachFileInfo)infos.get(i);
            if (i > 0)
                text.append(lineSp);
            String[] fields = {info.fileID, info.fileName, info.taskID, info.artifactID,
                               info.artInsID, info.memberName, String.valueOf(info.saveTime),
                               info.itemID, String.valueOf(info.fileSize), info.note,
                               String.valueOf(info.upload)};
            for (int j = 0; j < fields.length; j++)
            {
                if (j > 0)
                    text.append(fieldSp);
                text.append(fields[j] == null ? "" : fields[j]);
            }
        }
        return text.toString();
    }

    public static Vector parseAttachFileInfo(String text)
    {
        Vector infos = new Vector();
        String[] records = text.split(lineSp);
        for (int i = 0; i < records.length; i++)
        {
            if (records[i].length() == 0)
                continue;
            String[] fields = records[i].split(fieldSp, -1);
            AttachFileInfo info = new AttachFileInfo(fields[1]);
            info.fileID = fields[0];
            info.taskID = fields[2];
            info.artifactID = fields[3];
            info.artInsID = fields[4];
            info.memberName = fields[5];
            info.saveTime = Long.parseLong(fields[6]);
            info.itemID = fields[7];
            info.fileSize = Long.parseLong(fields[8]);
            info.note = fields[9];
            info.upload = Boolean.valueOf(fields[10]).booleanValue();
            infos.add(info);
        }
        return infos;
    }

    /** A short size text for the size column: bytes, then whole kilobytes, then megabytes. */
    public String getFileSize_str()
    {
        if (fileSize < 1024)
            return fileSize + " B";
        if (fileSize < 1024 * 1024)
            return (fileSize + 1023) / 1024 + " KB";
        return String.format("%.1f MB", fileSize / (1024.0 * 1024.0));
    }

    public String getFileID() { return fileID; }
    public void setFileID(String fileID) { this.fileID = fileID; }

    public String getFileName() { return fileName; }

    public void setTaskID(String taskID) { this.taskID = taskID; }

    public void setArtifactID(String artifactID) { this.artifactID = artifactID; }

    public String getArtInsID() { return artInsID; }
    public void setArtInsID(String artInsID) { this.artInsID = artInsID; }

    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }

    public long getSaveTime() { return saveTime; }
    public void setSaveTime(long saveTime) { this.saveTime = saveTime; }

    public String getItemID() { return itemID; }
    public void setItemID(String itemID) { this.itemID = itemID; }

    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    public boolean isUpload() { return upload; }
    public void setUpload(boolean upload) { this.upload = upload; }

    public boolean isDownload() { return download; }
    public void setDownload(boolean download) { this.download = download; }

    public String getUploadPath() { return uploadPath; }
    public void setUploadPath(String uploadPath) { this.uploadPath = uploadPath; }
}
