/*
 * Plain data holder for one file store, serialized with lowercase JSON keys through field
 * annotations. The nested FileSystemDiskUsage holds the I/O counters. The constructors chain from
 * the shortest to the five-argument one, so missing space values default to 0 and missing disk
 * usage to null. There are no setters; the no-argument constructors let Jackson create instances
 * and set the annotated fields directly.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileSystemStore
{

    /**
     * The name of the file system store.
     */
    @JsonProperty("name")
    private String name;
    /**
     * The type of the file system store.
     */
    @JsonProperty("type")
    private String type;
    /**
     * The file system total space in bytes.
     */
    @JsonProperty("totalspace")
    private long totalSpace;
    /**
     * The file system free space in bytes.
     */
    @JsonProperty("freespace")
    private long freeSpace;

    /**
     * FileSystemDiskUsage used in this file store.
     */
    @JsonProperty("diskusage")
    private FileSystemDiskUsage diskUsage;

    /**
     * Immutable after construction except through Jackson, which writes the annotated private
     * fields. Queue and service time are doubles, while the four counters are longs.
     */
    public static class FileSystemDiskUsage
    {
        @JsonProperty("reads")
        private long reads;
        @JsonProperty("writes")
        private long writes;
        @JsonProperty("readbytes")
        private long readBytes;
        @JsonProperty("writebytes")
        private long writeBytes;
        @JsonProperty("queue")
        private double queue;
        @JsonProperty("servicetime")
        private double serviceTime;

        /**
         * Leaves every counter at 0 until Jackson sets the fields.
         */
        public FileSystemDiskUsage()
        {}

        public FileSystemDiskUsage(long reads, long writes, long readBytes, long writeBytes, double queue, double serviceTime)
        {
            this.reads = reads;
            this.writes = writes;
            this.readBytes = readBytes;
            this.writeBytes = writeBytes;
            this.queue = queue;
            this.serviceTime = serviceTime;
        }

        public long getReads()
        {
            return this.reads;
        }

        public long getWrites()
        {
            return this.writes;
        }

        public long getReadBytes()
        {
            return this.readBytes;
        }

        public long getWriteBytes()
        {
            return this.writeBytes;
        }

        public double getQueue()
        {
            return this.queue;
        }

        public double getServiceTime()
        {
            return this.serviceTime;
        }
    }

    public FileSystemStore()
    {
    }
    
    /**
     * Note that the parameter order (name, type) differs from the field order; diskUsage may be
     * null.
     */
    public FileSystemStore(String name, String type, long totalSpace,
            long freeSpace, FileSystemDiskUsage diskUsage)
    {
        super();
        this.name = name;
        this.totalSpace = totalSpace;
        this.freeSpace = freeSpace;
        this.type = type;
        this.diskUsage = diskUsage;
    }

    public FileSystemStore(String name, String type, long totalSpace,
            long freeSpace)
    {
        // Used when space is known but no disk counters are available.
        this(name, type, totalSpace, freeSpace, null);
    }

    public FileSystemStore(String name, String type)
    {
        // Used when the space query failed: both sizes become 0 and disk usage is null, so a 0
        // here can mean "unknown" as well as empty.
        this(name, type, 0, 0);
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the totalSpace
     */
    public long getTotalSpace()
    {
        // No getter exists for diskUsage; it reaches JSON only through its field annotation.
        return totalSpace;
    }

    /**
     * @return the freeSpace
     */
    public long getFreeSpace()
    {
        // When built by FileSystemInfo, this holds the store's unallocated space, not the space
        // usable by this process.
        return freeSpace;
    }
}
