/*
 * Builds a JSON snapshot of the file stores of a given FileSystem. For each store it records the
 * name, type, total space and unallocated space, and adds disk I/O counters read through Sigar. If
 * the space query throws IOException, the store is still listed, but with name and type only. If
 * the Sigar lookup fails, the store's disk usage is null. The result is kept as an array under
 * "stores".
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.util.ArrayList;

import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemInfo {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Stays null after the no-argument constructor until Jackson fills it.
     */
    @JsonProperty("stores")
    private FileSystemStore[] stores;

    /**
     * Get an array of available file system stores.
     * 
     * @return the stores
     */
    public FileSystemStore[] getStores()
    {
        // Returns the internal array itself, so changes a caller makes are visible here.
        return this.stores;
    }

    /**
     * Default constructor for jackson.
     */
    public FileSystemInfo() {}

    public FileSystemInfo(FileSystem defaultFileSystem)
    {
        Iterable<FileStore> fileStores = defaultFileSystem.getFileStores();

        ArrayList<FileSystemStore> storeList = new ArrayList<FileSystemStore>();
        for(FileStore fileStore: fileStores)
        {
            try
            {
                // getTotalSpace and getUnallocatedSpace may throw IOException; the unallocated
                // figure is what gets reported as free space.
                storeList.add(new FileSystemStore(
                        fileStore.name(),
                        fileStore.type(),
                        fileStore.getTotalSpace(),
                        fileStore.getUnallocatedSpace(),
                        getDiskUsage(fileStore)));
            }
            catch (IOException e)
            {
                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_GET_INFO_FILESTORE), e);

                // A failing store still gets an entry, with zero space and null disk usage, so one
                // bad store does not abort the whole list.
                storeList.add(new FileSystemStore(
                        fileStore.name(), fileStore.type()));
            }
        }
        // A file system with no stores gives an empty array, not null.
        stores = storeList.toArray(new FileSystemStore[0]);
    }
    private FileSystemStore.FileSystemDiskUsage getDiskUsage(FileStore fileStore)
    {
        // A new Sigar instance is made for each store, and its disk usage is looked up by the
        // store's name.
        Sigar sigar = new Sigar();
        String fileStoreName =  fileStore.name(); 
        try {
            //Get status of disk. Use file store name like "C:\" or "/"
            DiskUsage diskUsage = sigar.getDiskUsage(fileStoreName);
            // Copies six counters from Sigar: reads, writes, bytes read, bytes written, queue, and
            // service time.
            return new FileSystemStore.FileSystemDiskUsage(diskUsage.getReads(),diskUsage.getWrites(),diskUsage.getReadBytes(),diskUsage.getWriteBytes(),diskUsage.getQueue(),diskUsage.getServiceTime());
        } catch (Exception exception) {
            if (logger.isErrorEnabled()) {
                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_DETAILS_FILESTORE, fileStoreName), exception);
            }
            // Returning null leaves the "diskusage" property null for this store, while the rest
            // of the entry is kept.
            return null;
      }     
        
    }
}
