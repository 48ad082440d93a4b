/*
 * Builds a collection profile of a project by walking all its sources once per identification
 * service, with this object registered as the walker's callback. During a walk, callback groups
 * every version and migration by the format value the current service reported. It adds up file
 * counts and sizes per group and collects characteristics per characterisation rule id. After each
 * walk profileCollection keeps only properties named in a fixed wanted list, filters their values,
 * and emits one FormatInformation per format key and service. generalValues and formatService are
 * instance state that profileCollection sets before each walk and callback reads and fills.
 */
package at.tuwien.ifs.hoppla.profile;

import at.tuwien.hoppla.client.TreeWalker;
import at.tuwien.hoppla.client.TreeWalkerCallback;
import at.tuwien.hoppla.client.TreeWalkerCollectionImpl;
import at.tuwien.hoppla.client.TreeWalkerImpl;
import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.migration.CharacterisationInfomation;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.CollectionProfiler;
import at.tuwien.hoppla.client.api.migration.FormatInformation;
import at.tuwien.hoppla.client.api.migration.IdentificationService;
import at.tuwien.hoppla.client.datamodel.CharacterisationInformationImpl;
import at.tuwien.hoppla.client.datamodel.CollectionProfileImpl;
import at.tuwien.hoppla.client.datamodel.FormatInformationImpl;
import at.tuwien.hoppla.client.datamodel.GeneralInformationImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectionProfilerImpl implements CollectionProfiler, TreeWalkerCallback {

	/**
	 * Groups of the current walk, keyed by the format value the current identification service
	 * reported, e.g. "pdf"; setUp recreates the map for each service.
	 */
	private Map<String, FormatValues> generalValues;
	/**
	 * Name of the identification service whose format properties callback matches during the
	 * current walk.
	 */
	private String formatService;
	private static final Logger LOG = LoggerFactory
			.getLogger(CollectionProfilerImpl.class);

	public CollectionProfile profileCollection(Project currentProject,
			PersistentStrategyType persistentType) {

		// Wanted list: only characteristics with one of these names reach the profile, and each
		// entry's values act as a filter on which values are kept.
		List<Property> charcToAdd = new ArrayList<Property>();
		charcToAdd.add(new PropertyImpl("fileSize", new ValueImpl()));
		charcToAdd.add(new PropertyImpl("JPEGMetadata", Arrays
				.asList(new Value[] { new ValueImpl("CompressionType") })));
		charcToAdd.add(new PropertyImpl("fileFormat", new ValueImpl()));
		charcToAdd.add(new PropertyImpl("mimeType", new ValueImpl()));
		charcToAdd.add(new PropertyImpl("jhoveModuleName", new ValueImpl()));
		charcToAdd.add(new PropertyImpl("extractionDate", new ValueImpl()));
		charcToAdd.add(new PropertyImpl("lastModified", new ValueImpl()));
		charcToAdd.add(new PropertyImpl("version", new ValueImpl()));
		charcToAdd.add(new PropertyImpl("status", new ValueImpl()));

		List<FormatInformation> info = new ArrayList<FormatInformation>();

		// One full walk per service, so the profile holds one entry per service and format key; a
		// file identified by two services counts once under each.
		for (IdentificationService service : IdentificationService.values()) {
			formatService = service.name();
			
			// Clears the previous service's groups before walking again.
			setUp();
			TreeWalker walker = null;
			// database selects the collection-based walker, memory the in-memory one.
			if (persistentType.equals(PersistentStrategyType.database)) {
				walker = new TreeWalkerCollectionImpl();
			}
			if (persistentType.equals(PersistentStrategyType.memory)) {
				walker = new TreeWalkerImpl();
			}
			// Each visited element arrives in callback below, which fills generalValues for this
			// service.
			walker.addCallback(this);
			for (Source source : currentProject.getSources()) {
				walker.walk(source.getRoot());
			}
			for (String key : generalValues.keySet()) {
				FormatValues value = generalValues.get(key);
				Iterator<Long> keyIterator = value.getKeyIterator();
				List<CharacterisationInfomation> characterisationInfo = new ArrayList<CharacterisationInfomation>();

				while (keyIterator.hasNext()) {
					Long next = keyIterator.next();
					CharacterisationInfo cInfo = value.getInfo(next);
					List<Property> profileProperty = new ArrayList<Property>();
					Iterator<Property> valueKeyIterator = cInfo.getProperty()
							.iterator();
					while (valueKeyIterator.hasNext()) {
						Property nextProperty = valueKeyIterator.next();
						Iterator<Property> chaToAddIterator = charcToAdd.iterator();
						while (chaToAddIterator.hasNext()) {
							Property propToAdd = chaToAddIterator.next();
							// A collected property is kept only when its name is in the wanted
							// list; any other name is dropped.
							if (propToAdd.getName().equals(nextProperty.getName())) {
								PropertyImpl prop = new PropertyImpl();
								prop.setName(nextProperty.getName());
								Collection<Value> values = new ArrayList<Value>();
								for (Value val : nextProperty.getValues()) {
									for (Value valToAdd : propToAdd.getValues()) {
										// A filter value whose getValue is null admits every value
										// of the property; otherwise only values whose name equals
										// the filter's value pass. Example: a property with three
										// values and one null-valued filter keeps all three.
										if (valToAdd.getValue() == null) {
											values.add(val);
										} else {
											if (val.getName().equals(valToAdd.getValue())) {
												values.add(val);
											}
										}
									}
								}
								prop.setValues(values);
								profileProperty.add(prop);
							}
						}
					}
					// Every rule id of the group yields an entry, even when none of its properties
					// were wanted and its list is empty.
					characterisationInfo
							.add(new CharacterisationInformationImpl(next,
									profileProperty));
				}
				// The group's totals and rule entries are tagged with the service name and the
				// format key.
				info.add(new FormatInformationImpl(new GeneralInformationImpl(value
						.getNumberOfFiles(), value.getSize()), characterisationInfo,
						formatService, key));
			}
		}

		return new CollectionProfileImpl(info);
	}

	private void setUp() {
		generalValues = new HashMap<String, FormatValues>();
	}
	
	/**
	 * Receives each element the walker visits; its versions and migrations are counted under the
	 * format values the current service gave them.
	 */
	public void callback(Folder parent, Element child) {
		String fileExtension = "";
		
		for (Version version : child.getVersions()) {
			// Holds the group chosen for this version; if the service reported no non-empty
			// format, it stays a fresh object outside generalValues.
			FormatValues format = new FormatValues();
			if (version.getProperties() != null) {
				for (Property prop : version.getProperties().getFormats()) {
					if (prop.getName().equals(formatService)) {
						for (Value value : prop.getValues()) {
							// Empty format values are skipped. Each non-empty value adds the
							// version's size and one file to its group, so a version with two
							// values such as pdf and pdfa is counted in both groups.
							if (!"".equals(value.getValue())) {
								fileExtension = value.getValue();
								if (generalValues.containsKey(fileExtension)) {
									format = generalValues.get(fileExtension);
								} else {
									format = new FormatValues();
									generalValues.put(fileExtension, format);
								}
								format.addSize(version.getProperties().getSize());
								format.increaseNumberOfFiles();
							}
						}
					}
				}
			}
			if (version.getCharacteristics() != null) {
				for (VersionCharacteristic versionCharacteristic : version
						.getCharacteristics()) {
					for (Property characteristic : versionCharacteristic
							.getCharacteristics()) {
						// Characteristics go to the group chosen last for this version, keyed by
						// rule id, one property per characteristic.
						format.addValue(versionCharacteristic
								.getCharacterisationRuleId(),
								characteristic.getName(), characteristic
										.getValues());
					}
				}
			}
			// Migration results are counted under their own format values with the migration's
			// size, but add no characteristics.
			for (Migration migration : version.getMigrations()) {
				if (migration.getProperties() != null) {
					for (Property prop : migration.getProperties().getFormats()) {
						if (prop.getName().equals(formatService)) {
							for (Value value : prop.getValues()) {
								if (!"".equals(value.getValue())) {
									fileExtension = value.getValue();
									if (generalValues.containsKey(fileExtension)) {
										format = generalValues.get(fileExtension);
									} else {
										format = new FormatValues();
										generalValues.put(fileExtension, format);
									}
									format.addSize(migration.getProperties().getSize());
									format.increaseNumberOfFiles();
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Running totals of one format group plus its characteristics grouped by characterisation rule
	 * id.
	 */
	private static final class FormatValues {

		private long size = 0;
		private long numberOfFiles = 0;

		private final Map<Long, CharacterisationInfo> characterisationInfo;

		public FormatValues() {
			characterisationInfo = new HashMap<Long, CharacterisationInfo>();
		}

		/**
		 * Sizes add up across all versions and migrations of the group; e.g. 100 and 250 bytes
		 * give 350.
		 */
		void addSize(long addedSize) {
			size += addedSize;
		}

		void increaseNumberOfFiles() {
			numberOfFiles += 1;
		}

		public long getNumberOfFiles() {
			return numberOfFiles;
		}

		public long getSize() {
			return size;
		}

		public Iterator<Long> getKeyIterator() {
			return characterisationInfo.keySet().iterator();
		}

		public CharacterisationInfo getInfo(long key) {
			return characterisationInfo.get(key);
		}

		/**
		 * Finds or creates the entry for the rule, so repeated calls for one rule gather into one
		 * CharacterisationInfo.
		 */
		void addValue(long rule, String name, Collection<Value> values) {
			CharacterisationInfo info = null;
			if (characterisationInfo.containsKey(rule)) {
				info = characterisationInfo.get(rule);
			} else {
				info = new CharacterisationInfo(rule);
				characterisationInfo.put(rule, info);
			}
			info.addValue(name, values);
		}
	}

	/**
	 * Characteristic properties collected under one rule id, in insertion order; duplicate names
	 * are kept.
	 */
	private static final class CharacterisationInfo {

		private long characServiceId;

		public CharacterisationInfo(long characServiceId) {
			this.characServiceId = characServiceId;
		}

		public long getCharacServiceId() {
			return characServiceId;
		}

		private final Collection<Property> values = new ArrayList<Property>();

		public void addProperty(Property prop){
			values.add(prop);
		}
		
		/**
		 * Appends a new property on every call, even for a name already present, so values from
		 * many versions stay as separate properties.
		 */
		public void addValue(String type, Collection<Value> val) {
			values.add(new PropertyImpl(type, val));
		}

		/**
		 * Returns the first property with that name, or null when none matches.
		 */
		Property getPropertyInfo(String key) {
			for (Property prop : values) {
				if (prop.getName().equals(key)) {
					return prop;
				}
			}
			return null;
		}

		List<Property> getProperty() {
			// Returns a fresh list, so callers iterating it cannot alter the collected properties.
			ArrayList<Property> prop = new ArrayList<Property>();
			prop.addAll(values);
			return prop;
		}
	}
}
