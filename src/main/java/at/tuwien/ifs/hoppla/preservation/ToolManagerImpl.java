/*
 * Keeps a registry of migration tool descriptions keyed by tool id. The registry is filled from a
 * discovery search, from a supplied map, or by loading one stored description from each subfolder
 * of a tools folder. prepareTool installs a tool that is not yet in the registry: it asks the web
 * service for the description, downloads the file named in its parameters into the tool's own
 * subfolder for Java tools, then writes the description there and reloads it into the registry.
 * The folder field is shared state, set by the folder constructor or searchFolder and read by
 * storeTool and getDestinationFolder.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.DownloadMonitor;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolManager;
import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.hoppla.client.discovery.SearchException;
import at.tuwien.hoppla.client.discovery.SearchFactory;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.Service;
import at.tuwien.hoppla.client.discovery.ServiceCollection;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolManagerImpl implements ToolManager {
	private static final Logger log = LoggerFactory.getLogger(ToolManagerImpl.class);

	/**
	 * Registry of known tools by id; isInstalled, loadTool and the list getters read only this
	 * map, and a later put with the same id replaces the earlier entry.
	 */
	private Map<Long, MigrationToolInformation> tools = new HashMap<Long, MigrationToolInformation>();
	private File folder;
	private WebService webService;
	private ToolMarshalling marshaling = new ToolMarshalling();
	/**
	 * Lets the folder scans pass only subdirectories, since each stored tool lives in a folder of
	 * its own named by its id.
	 */
	private static final FileFilter directoryFilter = new FileFilter() {
		
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Discovers the available migration tools through the search service.
	 */
	public ToolManagerImpl() throws SearchException, FileNotFoundException {
		Searcher searcher = SearchFactory.getSearcher();
		log.debug("searcher " + searcher.toString());
		ServiceCollection collection = searcher.search(searcher.getServices());
		log.debug("searcher " + collection.size());

		for (Service s : collection) {
			// Wraps each discovered service; a later service with the same id replaces the earlier
			// one in the map.
			MigrationToolInformation mti = new MigrationToolInformationServiceAdapter(s);
			tools.put(mti.getId(), mti);
			log.debug("Found" + mti.getId());
			
			//try to find java services and create them here
			try {				
				if (mti.getType() == ToolType.Java) {
					// Java tools get their tool object built right away with this class's class
					// loader; any failure is only logged at debug level, and the tool stays
					// registered without one.
					mti.setTool(marshaling.getJavaTool(getClass().getClassLoader(), mti));
				}
			} catch (Exception e) {
				log.debug("Failed to load java tool", e);
			}
		}
	}
	
	/**
	 * Constructor that uses the given tools.
	 * @param tools
	 */
	public ToolManagerImpl(Map<Long, MigrationToolInformation> tools) {
		// The supplied map itself is kept, not copied, so changes through either reference are
		// seen by both; folder and webService stay null here.
		this.tools = tools;
	}

	/**
	 * Scans the given folder and will install all tools found there.
	 * @param folderToScan
	 * @param webService
	 */
	public ToolManagerImpl(String folderToScan, WebService webService) {
		this.webService = webService;
		this.folder = new File(folderToScan);
		// mkdir creates only the last path element, so a missing parent leaves the path absent and
		// the directory check below throws.
		if (!folder.exists()) {
			folder.mkdir();
		}
			
		if (!folder.isDirectory()) {			
			throw new IllegalArgumentException(folder + " is no Folder");
		}
		for (File toolFolder : folder.listFiles(directoryFilter)) {
			// A null result means the subfolder holds no loadable tool and is skipped; equal ids
			// from two folders leave the one listed later.
			MigrationToolInformation loadTool = marshaling.loadTool(toolFolder);
			if (loadTool != null) {				
				tools.put(loadTool.getId(), loadTool);
				log.debug("Load tool " + loadTool.getId() + " " + loadTool.getLabel());
			}			
		}
	}
	
	/**
	 * Loads all tools found in the sub folders of the given folder.
	 * @param scan
	 */
	public void searchFolder(String scan) {
		// Replaces the install folder as well, so later prepareTool calls store into this folder;
		// unlike the constructor, a missing folder is rejected rather than created.
		this.folder = new File(scan);
		if (!folder.isDirectory()) {			
			throw new IllegalArgumentException(folder + " is no Folder");		
		}
		for (File toolFolder : folder.listFiles(directoryFilter)) {
			MigrationToolInformation loadTool = marshaling.loadTool(toolFolder);
			if (loadTool != null) {				
				tools.put(loadTool.getId(), loadTool);		
				log.debug("Load tool " +  loadTool.getId()+ " " + loadTool.getLabel());
			}			
		}		
	}



	@Override
	public MigrationToolInformation loadTool(long id) {
		return tools.get(id);
	}
	
	/**
	 * Installs the given tool
	 */
	@Override
	public boolean prepareTool(long toolId) {
		log.debug("Preparing tool: " + toolId);
		log.debug("is installed? " + isInstalled(toolId));
		// A tool already in the registry is left as is; every path that completes returns true.
		if (!isInstalled(toolId)) {
			MigrationToolInformation mti = webService.getTool(toolId);
			log.debug("Prepare tool:" + toolId + " with type: "
					+ mti.getType());
			log.debug(mti.getLabel());
			if (mti.getType() == ToolType.Java) {
				// The url and filename parameters of a Java tool say where to fetch its file and
				// what to call it inside folder/<toolId>.
				String url = mti.getParameters().get("url");
				String filename = mti.getParameters().get("filename");

				webService.download(url, resolveInFolder(getDestinationFolder(toolId), filename),
						new DownloadMonitor() {
							private long totalSize;

							@Override
							public void start(String source, String destination,
									long totalSize) {
								log.info("Starting download (" + totalSize
										+ " Bytes) of " + source);
								this.totalSize = totalSize;
							}

							@Override
							public void progress(long received) {
								log.debug("Progress:" + received);
								// Completion is logged only when a progress report equals the size
								// announced in start.
								if (received == totalSize) {
									log.info("Download finished");
								}
							}

							// Always false, so the download is never cancelled from here.
							public boolean isCanceled() {
								return false;
							}

						});
			}
			// Runs for every tool type, so non-Java tools are stored with their description only.
			storeTool(mti);
		}

		return true;
	}
	
	/**
	 * Gets all Tools - sorted!
	 */
	public List<MigrationToolInformation> getTools() {
		ArrayList<MigrationToolInformation> list =  new ArrayList<MigrationToolInformation>(tools.values());
		// Sorted by the descriptions' own natural ordering; the registry itself is left unchanged.
		Collections.sort(list);
		return list;
	}
	
	@Override
	public List<Long> getToolIds() {
		// Ids come in the map's iteration order, unsorted, unlike getTools.
		ArrayList<Long> list = new ArrayList<Long>();
		for ( MigrationToolInformation info : tools.values() ) {
			list.add(info.getId());
		}
		return list;
	}

	/**
	 * Checks if the given tool ID was already installed. 
	 * @param toolId
	 */
	public boolean isInstalled(long toolId) {
		// Installed here means only present in the registry, whether discovered, loaded from a
		// folder or stored by prepareTool.
		return tools.containsKey(toolId);
	}
			
	private void storeTool(MigrationToolInformation information) {
		marshaling.storeTool(new File(folder, Long.toString(information.getId())), information);
		// Loaded again from its folder, so that the description gets its tool attached.
		tools.put(information.getId(), marshaling.loadTool(new File(folder, Long.toString(information.getId()))));
	}

	/**
	 * Rejects names that lead outside base once resolved. Example: base /tools/7 and name
	 * ../8/a.jar give /tools/8/a.jar, which lacks the prefix /tools/7/ and throws; the added
	 * separator also keeps /tools/70/a.jar from passing for base /tools/7.
	 */
	private static File resolveInFolder(File base, String name) {
		File target = new File(base, name);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException(name + " is not inside " + base);
			}
		} catch (IOException e) {
			// An I/O error while resolving either path becomes the same unchecked exception type
			// as a rejected name.
			throw new IllegalArgumentException("Cannot resolve " + name, e);
		}
		return target;
	}

	private File getDestinationFolder(long toolId) {
		File result = new File(folder, Long.toString(toolId));
		if (!result.exists()) {
		    log.info("Creating directory:" + result);
			// Creates missing parent folders too, so the download target's folder exists before
			// the file is written.
			result.mkdirs();
		}		
		return result;
	}
}
