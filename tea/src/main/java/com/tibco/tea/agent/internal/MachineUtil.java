/*
 * Static helpers that describe the host for the agent: a machine identifier built from network
 * hardware addresses with a host-name fallback, the host name and address, the process id through
 * Sigar, and comma-separated IPv4 or IPv6 address lists. It also turns the TIBCO home entries of a
 * system property into TibcoHome objects enriched by InstalledProductDetails, and uses such homes
 * to filter an operating-system process list in place. getTibcoProcesses calls isTibcoProcess for
 * each process. That check rejects shell processes first, then tests whether the home location or
 * the config location is a substring of the working directory or process name. getFile blocks on a
 * directory watch for one batch of events.
 */
package com.tibco.tea.agent.internal;

import com.tibco.tea.agent.internal.types.OsProcess;
import com.tibco.tea.agent.internal.types.OsProcesses;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.support.TeaIllegalArgumentException;
import com.tibco.tea.installinfo.InstalledProductDetails;
import com.tibco.tea.installinfo.TibcoHome;

import java.io.File;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is for internal use only. Users should not use this
 *
 */
public class MachineUtil {
    /**
     * getHexString indexes this by a 4-bit value from 0 to 15 to get that value's uppercase
     * hexadecimal digit.
     */
    static final String hex = "0123456789ABCDEF";
    public static final String TIBCOHOME_INFO_PROPERTY = "tea.agent.tibcohome-info";
    /**
     * Both delimiters are regular expressions because String.split takes one; the brackets make
     * "|" a literal character, whereas a bare "|" is an empty alternation that would split between
     * every character.
     */
    public static final String TIBCOHOME_INFO_PROPERTIES_DELIMITER = "[,]";
    public static final String TIBCOHOME_INFO_PROPERTY_DELIMITER = "[|]";

    private static final Logger logger = LoggerFactory.getLogger(MachineUtil.class.getName());

    /**
     * Writes two hex digits and a ':' per byte into an array of three chars per byte, then drops
     * the last ':' by taking length minus one; for example the bytes 0x0A and 0xFF fill the six
     * chars "0A:FF:" and return "0A:FF". Null or empty input returns null, which callers read as
     * no hardware address.
     */
    private static String getHexString(byte[] raw) {
        if (raw != null && raw.length > 0) {
            final char[] result = new char[raw.length * 2 + raw.length];

            int index = 0;
            for (int i = 0; i < raw.length; i++) {
                // Masking turns the signed byte into 0 to 255, so a byte of -1 becomes 0xFF and b
                // >> 4 stays within the 16-entry table.
                int b = raw[i] & 0xFF;
                result[index++] = hex.charAt(b >> 4);
                result[index++] = hex.charAt(b & 0xF);
                result[index++] = ':';
            }
            return new String(result, 0, result.length - 1);
        }
        return null;
    }

    /**
     * Falls back to the host name both when the address scan fails (null) and when it finds no
     * usable address (empty string); the result is null only if the host name lookup fails too.
     */
    public static String getMachineID() {

        String machineId = getMachineIdFromMacAddresses();
        if (machineId == null || machineId.isEmpty()) {
            machineId = MachineUtil.getHostName();
        }

        return machineId;
    }

    /**
     * Returns the address of the first interface, in enumeration order, that is neither loopback
     * nor point-to-point and reports a hardware address; null when none qualifies or the lookup
     * throws.
     */
    private static String getMacAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            NetworkInterface networkInterface;
            while (networkInterfaces.hasMoreElements()) {
                networkInterface = networkInterfaces.nextElement();

                if (networkInterface != null && !networkInterface.isLoopback() && !networkInterface.isPointToPoint()) {
                    String macAddress = getHexString(networkInterface.getHardwareAddress());
                    if (macAddress != null) {
                        return macAddress;
                    }
                }
            }
        } catch (Exception e) {
            logger.error(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.UNABLE_TO_GET_MACADDRESS), e);
        }
        return null;
    }

    /**
     * Joins the distinct hardware addresses of all interfaces with '+' in enumeration order, so
     * two six-byte interfaces give "XX:XX:XX:XX:XX:XX+YY:YY:YY:YY:YY:YY". Returns an empty string
     * when nothing qualifies and null when the enumeration throws.
     */
    private static String getMachineIdFromMacAddresses() {
        String macAddresses = "";

        try {
            NetworkInterface network;

            Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
            while (networks.hasMoreElements()) {
                network = networks.nextElement();
                String macAddress = getHexString(network.getHardwareAddress());
                // A six-byte address formats to 17 characters, so the length test keeps six-byte
                // and shorter addresses and drops longer ones, such as eight-byte addresses of 23
                // characters; a six-byte address of all zero bytes is skipped as well.
                if (macAddress != null && (macAddress.length() <= 17) && !macAddress.equals("00:00:00:00:00:00")
                        && !macAddress.isEmpty()) {
                    // Duplicates are found by substring search in the joined string, so an address
                    // reported by several interfaces appears once.
                    if (!macAddresses.contains(macAddress))
                        macAddresses = macAddresses + macAddress + "+";
                }
            }

        } catch (Exception e) {
            logger.error(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.UNABLE_TO_GET_LOCALHOST_MACADDRESS), e);
            return null;
        }
        // Removes the trailing '+' left by the last append.
        if (macAddresses.endsWith("+"))
            return macAddresses.substring(0, macAddresses.length() - 1).toUpperCase();
        else
            return macAddresses.toUpperCase();
    }

    /**
     * Looks up the interface bound to the local host address; null when no interface has that
     * address or the lookup throws.
     */
    private static String getMacAddressByLocalHost() {
        try {
            NetworkInterface defaultNetworkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (defaultNetworkInterface == null) {
                return null;
            }
            return getHexString(defaultNetworkInterface.getHardwareAddress());
        } catch (Exception e) {
            logger.error(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.UNABLE_TO_GET_LOCALHOST_MACADDRESS), e);
            return null;
        }
    }

    /**
     * Logs and returns null when the local host cannot be resolved.
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            logger.error(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_GET_HOSTNAME),
                    e);
            return null;
        }
    }

    /**
     * Logs and returns null when the local host cannot be resolved, like getHostName.
     */
    public static String getHostAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            logger.error(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.UNABLE_TO_GET_HOSTADDRESS), e);
            return null;
        }
    }

    /**
     * Creates a new Sigar instance on each call and returns the id of the running process.
     */
    public static long getPid() {
        Sigar sigar = new Sigar();
        return sigar.getPid();
    }

    /**
     * getFile method is needed to get the file with fileNameWithExtension as the
     * name and extension from the path provided
     * for eg: /tmp/..../fileNameWithExtension
     *
     * @param pathToWatch directory to watch
     * @param fileNameWithExtension like pid.txt
     * @return file object, or null if the first batch of events does not contain it
     * @throws Exception
     */
    public static File getFile(Path pathToWatch, String fileNameWithExtension) throws Exception {

        // take() blocks until at least one event arrives in the directory, and only that first
        // batch is examined.
        // The watch service is closed on every way out.
        File file = new File(pathToWatch.toString() + File.separator + fileNameWithExtension);
        try (WatchService watcher = pathToWatch.getFileSystem().newWatchService()) {
            // Only entries created or modified after this registration produce events, so a file
            // already present and left untouched does not wake take().
            pathToWatch.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
            WatchKey watchKey = watcher.take();

            List<WatchEvent<?>> events = watchKey.pollEvents();
            for (WatchEvent<?> event : events) {
                if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE
                        || (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY)) {
                    Path filePath = (Path) event.context();

                    // The event context is a name relative to the watched directory, and
                    // Path.endsWith compares whole name elements, so "pid.txt" matches an entry
                    // named pid.txt but not "mypid.txt". The exists check confirms the file is
                    // still there when the event is handled.
                    if (filePath.endsWith(fileNameWithExtension)) {
                        if (file.exists()) {
                            watchKey.reset();
                            return file;
                        }
                    }
                }
            }
            // Reached when the first batch named only other entries or the file was already gone.
            return null;
        }
    }

    /**
     * isTibcoProcess is needed to identify a process which is triggered
     * by a product situated in the TIBCO_HOME of Operating System.
     *
     * @param osProcess
     * @param tibcoHome
     * @param osName
     * @return
     */
    public static boolean isTibcoProcess(OsProcess osProcess, TibcoHome tibcoHome, String osName) {

        // Processes named "bash" or "cmd" are rejected before any location is checked, even when
        // they run inside a home.
        if (isOSSpecificProcess(osProcess))
            return false;

        if (isCurrentWorkingDirInTibcoHomeLocation(osProcess, tibcoHome, osName)
                || isCurrentWorkingDirInTibcoHomeConfigLocation(osProcess, tibcoHome, osName)) {
            return true;
        }
        return false;
    }

    /**
     * Matches when the config location is a substring of the working directory or of the process
     * name. An empty config location, as entries with two fields produce, never matches, and a
     * null working directory only disables the first test. When osName starts with "win", all
     * three strings are lowercased first, so "C:\Tibco\Cfg\bin" matches "c:\tibco\cfg"; the "win"
     * prefix test itself is case-sensitive. The process name must not be null.
     */
    private static boolean isCurrentWorkingDirInTibcoHomeConfigLocation(OsProcess osProcess, TibcoHome tibcoHome,
            String osName) {
        String cwdOfProcess = osProcess.getProcExeDetails().getCwd();
        String processName = osProcess.getProcExeDetails().getName();
        String tibcoHomeConfigLocation = tibcoHome.getConfigLocation();

        if (osName.startsWith("win")) {
            if (cwdOfProcess != null)
                cwdOfProcess = cwdOfProcess.toLowerCase();
            processName = processName.toLowerCase();
            tibcoHomeConfigLocation = tibcoHomeConfigLocation.toLowerCase();
        }

        if (((cwdOfProcess != null) && (!tibcoHomeConfigLocation.isEmpty())
                && (cwdOfProcess.contains(tibcoHomeConfigLocation)))
                || ((!tibcoHomeConfigLocation.isEmpty()) && processName.contains(tibcoHomeConfigLocation)))
            return true;

        return false;
    }

    /**
     * Same rule as the config-location check, but with the home location: a home of "/opt/tibco"
     * matches a process whose working directory is "/opt/tibco/bin" or whose name contains
     * "/opt/tibco".
     */
    private static boolean isCurrentWorkingDirInTibcoHomeLocation(OsProcess osProcess, TibcoHome tibcoHome,
            String osName) {
        String cwdOfProcess = osProcess.getProcExeDetails().getCwd();
        String processName = osProcess.getProcExeDetails().getName();
        String tibcoHomeLocation = tibcoHome.getHomeLocation();

        if (osName.startsWith("win")) {
            if (cwdOfProcess != null)
                cwdOfProcess = cwdOfProcess.toLowerCase();
            processName = processName.toLowerCase();
            tibcoHomeLocation = tibcoHomeLocation.toLowerCase();
        }

        if (((cwdOfProcess != null) && (!tibcoHomeLocation.isEmpty()) && (cwdOfProcess.contains(tibcoHomeLocation)))
                || ((!tibcoHomeLocation.isEmpty() && processName.contains(tibcoHomeLocation))))
            return true;

        return false;
    }

    /**
     * Compares the state name exactly and case-sensitively, so "bash" is rejected but "Bash" or
     * "bash.exe" is not.
     */
    private static boolean isOSSpecificProcess(OsProcess osProcess) {
        if (osProcess.getProcStateDetails().getName().equals("bash") || osProcess.getProcStateDetails().getName().equals("cmd"))
            return true;
        return false;
    }

    /**
     * getTibcoProcesses is needed to filter process which are triggered by product only
     * and not by Operating System.
     *
     * @param osProcesses
     * @param allTibcoHomeInfo
     * @param tibcoHomeLocation
     * @param osName
     * @return OsProcesses that are associated with specific TIBCO_Home only
     */
    public static OsProcesses getTibcoProcesses(OsProcesses osProcesses, Set<TibcoHome> allTibcoHomeInfo, String tibcoHomeLocation, String osName) {
        // The list inside osProcesses is filtered in place and the same object is returned, so the
        // caller's argument is changed.
        List<OsProcess> osProcessList = osProcesses.getOsProcess();
        TibcoHome tibcoHomeInfo = null;

        // With a location given, only the home whose location equals it exactly is used, and a
        // location that matches no known home matches no process. An empty location means any
        // known home may match.
        if (!tibcoHomeLocation.isEmpty())
            for (TibcoHome tibcoHome : allTibcoHomeInfo) {
                if (tibcoHome.getHomeLocation().equals(tibcoHomeLocation)) {
                    tibcoHomeInfo = tibcoHome;
                    break;
                }
            }

        // Removing through the iterator keeps the loop valid while the list shrinks.
        for (final Iterator<OsProcess> i = osProcessList.iterator(); i.hasNext(); ) {
            boolean isTibcoProcess = false;
            OsProcess osProcess = i.next();

            // A process without exe details keeps isTibcoProcess false and is removed.
            if (osProcess.getProcExeDetails() != null) {
                if (tibcoHomeLocation.isEmpty()) {
                    for (TibcoHome tibcoHome : allTibcoHomeInfo) {
                        if (MachineUtil.isTibcoProcess(osProcess, tibcoHome, osName)) {
                            isTibcoProcess = true;
                            break;
                        }
                    }

                } else
                    isTibcoProcess = tibcoHomeInfo != null && MachineUtil.isTibcoProcess(osProcess, tibcoHomeInfo, osName);
            }
            if (!isTibcoProcess) {
                i.remove();
            }
        }
        return osProcesses;
    }

    /**
     * getTibcoHomesFromSystemProperties reads the TIBCO_Home entries given in the
     * {@value #TIBCOHOME_INFO_PROPERTY} system property.
     * <p>
     * Entries are separated by ',' and each entry is envName|homeLocation or
     * envName|homeLocation|configLocation.
     * </p>
     *
     * @return TIBCO_Home Info that is running on this machine
     * @throws Exception
     */
    public static Set<TibcoHome> getTibcoHomesFromSystemProperties() throws Exception {
        // Passes a null file location on to InstalledProductDetails.
        return getTibcoHomesFromSystemProperties(null);
    }

    /**
     * Splits the property on ',' into entries and each entry on '|'; for example
     * "A|/opt/a,B|/opt/b|/opt/b/cfg" gives two homes, the first with an empty config location. The
     * property must be set, since getProperty otherwise returns null and the split call throws
     * NullPointerException. An entry with one field or more than three throws
     * TeaIllegalArgumentException, which ends the whole read.
     */
    public static Set<TibcoHome> getTibcoHomesFromSystemProperties(String fileLocation) throws Exception {

        Set<TibcoHome> tibcoHomes = new HashSet<TibcoHome>();

        String[] tibcoHomesInfo = System.getProperty(MachineUtil.TIBCOHOME_INFO_PROPERTY)
                .split(MachineUtil.TIBCOHOME_INFO_PROPERTIES_DELIMITER);

        for (String tibcoHomeInfo : tibcoHomesInfo) {
            // split drops trailing empty strings, so "A|/opt/a|" has two fields and gets an empty
            // config location.
            String[] tibcoHomeDetails = tibcoHomeInfo.split(MachineUtil.TIBCOHOME_INFO_PROPERTY_DELIMITER);
            String tibcoHomeEnvName = "";
            String tibcoHomeLocation = "";
            String tibcoHomeConfigLocation = "";

            switch (tibcoHomeDetails.length) {
                case 2:
                    tibcoHomeEnvName = tibcoHomeDetails[0];
                    tibcoHomeLocation = tibcoHomeDetails[1];
                    break;
                case 3:
                    tibcoHomeEnvName = tibcoHomeDetails[0];
                    tibcoHomeLocation = tibcoHomeDetails[1];
                    tibcoHomeConfigLocation = tibcoHomeDetails[2];
                    break;
                default:
                    throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                            .getMessage(LibraryServiceMessages.ILLEGAL_ARG_TO_SYS_PROP, MachineUtil.TIBCOHOME_INFO_PROPERTY));
            }

            // Only the first element of the set returned for this location is used.
            Set<TibcoHome> tibcoHome = InstalledProductDetails.getInstance()
                    .getProductsInTibcoHome(tibcoHomeLocation, fileLocation);
            TibcoHome tibcoHomeInformation = tibcoHome.iterator().next();
            // Details that already carry an environment name are kept as returned; otherwise the
            // name, location and config location from the property are written into them.
            if (tibcoHomeInformation.getEnvName() != null) {
                tibcoHomes.add(tibcoHome.iterator().next());
            } else {
                tibcoHomeInformation.setEnvName(tibcoHomeEnvName);
                tibcoHomeInformation.setHomeLocation(tibcoHomeLocation);
                tibcoHomeInformation.setConfigLocation(tibcoHomeConfigLocation);
                tibcoHomes.add(tibcoHomeInformation);
            }
        }

        return tibcoHomes;
    }

    /**
     * Formats the host's IPv6 addresses as a comma-separated list, without the leading '/' and the scope id.
     *
     * @param interfaceAddresses interface address
     * @return ipv6 address
     */
    public static String assembleIpv6Addresses(List<InterfaceAddress> interfaceAddresses) {
        Iterator<InterfaceAddress> itr = interfaceAddresses.iterator();
        String ipaddresses = "";
        while (itr.hasNext()) {
            InterfaceAddress ip_address = itr.next();
            if (ip_address.getAddress().getAddress().length == 16) {
                String ip_str = ip_address.getAddress().toString();
                if (ip_str.startsWith("/")) {
                    ip_str = ip_str.substring(1, ip_str.length());
                }
                if (ip_str.contains("%")) {
                    ip_str = ip_str.substring(0, ip_str.indexOf("%"));
                }
                ipaddresses = ipaddresses + ip_str + ", ";
            }
        }

        // Every append ends in ", ", so this trims the last separator; with no IPv6 address the
        // result is null rather than an empty string.
        if (ipaddresses.endsWith(", "))
            return ipaddresses.substring(0, ipaddresses.length() - 2);
        else if (ipaddresses.isEmpty())
            return null;
        return ipaddresses;
    }

    /**
     * Formats the host's IPv4 addresses as a comma-separated list, without the leading '/'.
     *
     * @param interfaceAddresses Interface address
     * @return ipv4 address
     */
    public static String assembleIpv4Addresses(List<InterfaceAddress> interfaceAddresses) {

        Iterator<InterfaceAddress> itr = interfaceAddresses.iterator();
        String ipaddresses = "";

        while (itr.hasNext()) {
            InterfaceAddress ip_address = itr.next();

            if (ip_address.getAddress().getAddress().length == 4) {
                String ip_str = ip_address.getAddress().toString();
                if (ip_str.startsWith("/")) {
                    ipaddresses = ipaddresses + ip_str.substring(1, ip_str.length()) + ", ";
                    continue;
                }
                ipaddresses = ipaddresses + ip_str + ", ";
            }
        }

        if (ipaddresses.endsWith(", "))
            return ipaddresses.substring(0, ipaddresses.length() - 2);
        else if (ipaddresses.isEmpty())
            return null;
        return ipaddresses;
    }
}
