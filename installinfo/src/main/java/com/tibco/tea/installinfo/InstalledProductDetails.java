/*
 * Gathers installed products, grouped by home directory, from the installer-info reader utility
 * and converts them into serializable TibcoHome and InstalledProduct objects. Each query first
 * gives the utility a JSON file path, which is either the caller's path or a default in the user's
 * home directory that is set when getInstance first runs. It then queries the utility for
 * environments and products and deletes that file. getProductsInTibcoHome builds one home for a
 * path, getProductsInAllTibcoHome builds one home per environment that has products, and
 * getSpecificTibcoProducts runs one of these and prunes the result to a single product id.
 */
package com.tibco.tea.installinfo;

import com.tibco.installer.installerinforeader.reader.TIBCOInstalledEnvironmentObject;
import com.tibco.installer.installerinforeader.reader.TIBCOInstalledFeatureObject;
import com.tibco.installer.installerinforeader.reader.TIBCOInstalledProductObject;
import com.tibco.installer.installerinforeader.reader.TIBCOInstalledProductsUtility;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InstalledProductDetails implements ProductDetails {

	/**
	 * Only getInstance assigns this singleton, and the same branch sets the default fileLocation,
	 * so the default path stays null until getInstance has run.
	 */
	private static ProductDetails INSTANCE = null;
	private static String fileLocation;
	public static final String JSON_FILE_NAME = "TIBCOProductInfo.json";

	public static ProductDetails getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new InstalledProductDetails();
			// The default path joins the user.home property with the platform separator; for
			// example, /home/u becomes /home/u/TIBCOProductInfo.json.
			fileLocation = System.getProperty("user.home") + File.separatorChar + JSON_FILE_NAME;
		}

		return INSTANCE;
	}

	/**
	 * A null argument falls back to the default path, matching how the query methods choose the
	 * file. The boolean result of File.delete is ignored, so a missing file raises no error.
	 */
	public void deleteJSONFile(String fileLocation) {
		if (fileLocation != null) {
			new File(fileLocation).delete();
		} else {
			new File(InstalledProductDetails.fileLocation).delete();
		}
	}

	@Override
	public Set<TibcoHome> getProductsInTibcoHome(String tibcoHomePath) throws Exception {
		return getProductsInTibcoHome(tibcoHomePath, null);
	}
	@Override
	public Set<TibcoHome> getProductsInTibcoHome(String tibcoHomePath, String fileLocation) throws Exception {
		Set<TibcoHome> tibcoHomeInfo = new HashSet<>();
		// This check comes before the utility is called, so a null path throws before any file is
		// written.
		if (tibcoHomePath == null) {
			throw new IllegalArgumentException("TibcoHome Path is not Set.");
		}

		// Uses the caller's file, or the default one when null; that file is deleted again before
		// returning or throwing.
		if (fileLocation == null) {
			TIBCOInstalledProductsUtility.getAllInstalledTIBCOProductsInfoInJSON(InstalledProductDetails.fileLocation);
		} else {
			TIBCOInstalledProductsUtility.getAllInstalledTIBCOProductsInfoInJSON(fileLocation);
		}

		try {
			List<TIBCOInstalledProductObject> installedTIBCOProductsInfo = TIBCOInstalledProductsUtility
					.getInstalledTIBCOProductsInfo(tibcoHomePath);
			// This starts as a fresh object, so if no environment location equals tibcoHomePath
			// exactly (String.equals, so case and trailing separators matter), the home is filled
			// from this object's values.
			TIBCOInstalledEnvironmentObject tibcoHomeDetails = new TIBCOInstalledEnvironmentObject();
			// An empty product list means the path is not a known home; the finally block still
			// deletes the JSON file.
			if (installedTIBCOProductsInfo.size() == 0) {
				throw new IllegalArgumentException("No Such TibcoHome Present");
			}
			List<TIBCOInstalledEnvironmentObject> environmentObjects = TIBCOInstalledProductsUtility.getTIBCOEnvironmentInfo();
			for (TIBCOInstalledEnvironmentObject tibcoEnvironmentObject : environmentObjects) {
				if (tibcoEnvironmentObject.getLocation().equals(tibcoHomePath)) {
					tibcoHomeDetails = tibcoEnvironmentObject;
					break;
				}
			}
			TibcoHome tibcoHome = new TibcoHome();
			tibcoHomeInfo.add(tibcoHome);

			tibcoHome.setHomeLocation(tibcoHomeDetails.getLocation());
			tibcoHome.setEnvName(tibcoHomeDetails.getName());
			tibcoHome.setConfigLocation(tibcoHomeDetails.getConfigDirLocation());
			tibcoHome.setDesc(tibcoHomeDetails.getDesc());
			for (TIBCOInstalledProductObject tibcoInstalledProductObject : installedTIBCOProductsInfo) {
				// createInstalledProduct returns null for skipped ids. For the other ids it builds
				// a new object on each call, and the one passed to addProduct is the one stored.
				if (createInstalledProduct(tibcoHomeDetails, tibcoInstalledProductObject) != null) {
					tibcoHome.addProduct(createInstalledProduct(tibcoHomeDetails, tibcoInstalledProductObject));
				}

			}
		} finally {
			deleteJSONFile(fileLocation);
		}
		return tibcoHomeInfo;
	}

	@Override
	public Set<TibcoHome> getProductsInAllTibcoHome() throws Exception {
		return getProductsInAllTibcoHome(null);
	}
	@Override
	public Set<TibcoHome> getProductsInAllTibcoHome(String fileLocation) throws Exception {

		Set<TibcoHome> tibcoHomeInfo = new HashSet<>();
		// There is no try/finally here, so deleteJSONFile runs only when the loop finishes without
		// throwing.
		if (fileLocation == null) {
			TIBCOInstalledProductsUtility.getAllInstalledTIBCOProductsInfoInJSON(InstalledProductDetails.fileLocation);
		} else {
			TIBCOInstalledProductsUtility.getAllInstalledTIBCOProductsInfoInJSON(fileLocation);
		}

		List<TIBCOInstalledEnvironmentObject> environmentObjects = TIBCOInstalledProductsUtility.getTIBCOEnvironmentInfo();
		// Each environment gets its own TibcoHome. Environments whose location has no products are
		// skipped, so the returned set can be empty.
		for (TIBCOInstalledEnvironmentObject tibcoInstalledEnvironmentObject : environmentObjects) {
			TibcoHome tibcoHome = new TibcoHome();
			List<TIBCOInstalledProductObject> installedTIBCOProductsInfo = TIBCOInstalledProductsUtility
					.getInstalledTIBCOProductsInfo(tibcoInstalledEnvironmentObject.getLocation());

			if (installedTIBCOProductsInfo.size() == 0) {
				continue;
			}
			tibcoHome.setHomeLocation(tibcoInstalledEnvironmentObject.getLocation());
			tibcoHome.setEnvName(tibcoInstalledEnvironmentObject.getName());
			tibcoHome.setConfigLocation(tibcoInstalledEnvironmentObject.getConfigDirLocation());
			tibcoHome.setDesc(tibcoInstalledEnvironmentObject.getDesc());
			for (TIBCOInstalledProductObject tibcoInstalledProductObject : installedTIBCOProductsInfo) {
				if (createInstalledProduct(tibcoInstalledEnvironmentObject, tibcoInstalledProductObject) != null) {
					tibcoHome.addProduct(createInstalledProduct(tibcoInstalledEnvironmentObject,
							tibcoInstalledProductObject));
				}

			}
			// Two environments would merge into one set entry if they have equal location, name,
			// config directory and desc, and their product lists are both set or both unset,
			// because TibcoHome.equals ignores list contents.
			tibcoHomeInfo.add(tibcoHome);
		}
		deleteJSONFile(fileLocation);
		return tibcoHomeInfo;
	}

	// Builds the product entry for the given environment; "tpcl" products are skipped (null).
	private InstalledProduct createInstalledProduct(TIBCOInstalledEnvironmentObject tibcoInstalledEnvironmentObject,
			TIBCOInstalledProductObject tibcoInstalledProductObject) {
		// Only the exact id "tpcl" is excluded; for example, "TPCL" would be kept.
		if (!tibcoInstalledProductObject.getID().equals("tpcl")) {
			InstalledProduct installedProduct = new InstalledProduct();
			installedProduct.setId(tibcoInstalledProductObject.getID());
			installedProduct.setName(tibcoInstalledProductObject.getName());
			installedProduct.setTimestamp(tibcoInstalledProductObject.getTimeStamp());
			installedProduct.setVersion(tibcoInstalledProductObject.getVersion());
			List<TIBCOInstalledFeatureObject> tibcoInstalledFeatureObjects = tibcoInstalledProductObject
					.getTibcoInstalledFeatureObjects();

			// Features keep the reader's order. A product with no features leaves its features
			// list null, because addFeatures creates the list only on the first add.
			for (TIBCOInstalledFeatureObject tibcoInstalledFeatureObject : tibcoInstalledFeatureObjects) {

				installedProduct.addFeatures(tibcoInstalledFeatureObject.getName());

			}
			// The environment fields are copied onto every product, duplicating the values already
			// on the enclosing TibcoHome.
			installedProduct.setEnvName(tibcoInstalledEnvironmentObject.getName());
			installedProduct.setHomeLocation(tibcoInstalledEnvironmentObject.getLocation());
			installedProduct.setConfigLocation(tibcoInstalledEnvironmentObject.getConfigDirLocation());
			installedProduct.setDesc(tibcoInstalledEnvironmentObject.getDesc());
			return installedProduct;
		} else {
			return null;
		}

	}

	@Override
	public Set<TibcoHome> getSpecificTibcoProducts(String tibcoHomePath, String productId) throws Exception {
		return getSpecificTibcoProducts(tibcoHomePath, productId, null);
	}

	@Override
	public Set<TibcoHome> getSpecificTibcoProducts(String tibcoHomePath, String productId, String fileLocation) throws Exception {
		Set<TibcoHome> tibcoHomeInfo;
		// productId is checked before either query runs, so a missing id throws before any JSON
		// file is written.
		if (productId != null) {
			// A null home path widens the search to every environment.
			if (tibcoHomePath == null) {
				tibcoHomeInfo = getProductsInAllTibcoHome(fileLocation);
			} else {
				tibcoHomeInfo = getProductsInTibcoHome(tibcoHomePath, fileLocation);
			}
			// Explicit iterators allow removal while walking both the set and each product list.
			for (Iterator<TibcoHome> homeIterator = tibcoHomeInfo.iterator(); homeIterator.hasNext();) {
				TibcoHome tibcoHome = homeIterator.next();
				boolean noProductMatches = true;
				List<InstalledProduct> installedProducts = tibcoHome.getProducts();
				// A home whose products list is null counts as having no match and is removed.
				if (installedProducts != null) {
					for (Iterator<InstalledProduct> productIterator = installedProducts.iterator(); productIterator.hasNext();) {
						InstalledProduct installedProduct = productIterator.next();
						// Take products with ids [a, b, a] and productId a: both a entries are
						// kept, b is removed, and the home stays. With ids [b], b is removed and
						// then the home itself.
						if (installedProduct.getId().equals(productId)) {
							noProductMatches = false;
							continue;
						}
						productIterator.remove();
					}
				}
				if (noProductMatches) {
					homeIterator.remove();
				}
			}
		} else {
			throw new IllegalArgumentException("ProductId is not Set");
		}
		// Both inner queries have already called deleteJSONFile with this same path, so this call
		// repeats that deletion.
		deleteJSONFile(fileLocation);
		return tibcoHomeInfo;
	}

}
