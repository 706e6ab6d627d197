/*
 * Checks InstalledProductDetails against a registry file written once for the class: home1 holds
 * tpcl, p1 and p2, home2 holds another p2, and a third home has no products. The setup points the
 * stub reader at that file through its system property and moves user.home to a fresh temporary
 * folder. Both must happen before the first getInstance, and both stay set for the rest of the
 * JVM.
 */
package com.tibco.tea.installinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tibco.installer.installerinforeader.reader.TIBCOInstalledProductsUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class InstalledProductDetailsTest {

	@BeforeClass
	public static void writeRegistry() throws Exception {
		File data = File.createTempFile("installed", ".json");
		data.deleteOnExit();
		String json = "{\"environments\":["
				+ "{\"name\":\"home1\",\"location\":\"/opt/home1\",\"configDirLocation\":\"/opt/home1/cfg\",\"desc\":\"first\","
				+ "\"products\":[{\"id\":\"tpcl\",\"name\":\"Third party\",\"version\":\"1\",\"timeStamp\":\"t0\"},"
				+ "{\"id\":\"p1\",\"name\":\"Product one\",\"version\":\"1.2\",\"timeStamp\":\"t1\",\"features\":[{\"name\":\"f1\"},{\"name\":\"f2\"}]},"
				+ "{\"id\":\"p2\",\"name\":\"Product two\",\"version\":\"2.0\",\"timeStamp\":\"t2\"}]},"
				+ "{\"name\":\"home2\",\"location\":\"/opt/home2\",\"configDirLocation\":\"/opt/home2/cfg\",\"desc\":\"second\","
				+ "\"products\":[{\"id\":\"p2\",\"name\":\"Product two\",\"version\":\"2.1\",\"timeStamp\":\"t3\"}]},"
				+ "{\"name\":\"empty\",\"location\":\"/opt/empty\",\"products\":[]}]}";
		Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty(TIBCOInstalledProductsUtility.REGISTRY_FILE_PROPERTY, data.getAbsolutePath());
		// getInstance writes its JSON file under user.home
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	@Test
	public void allHomesListTheirProductsWithoutTpcl() throws Exception {
		Set<TibcoHome> homes = InstalledProductDetails.getInstance().getProductsInAllTibcoHome();
		// Two, not three: the home without products is left out, and dropping tpcl leaves home1
		// with two products.
		assertEquals(2, homes.size());
		for (TibcoHome home : homes) {
			if ("/opt/home1".equals(home.getHomeLocation())) {
				assertEquals("home1", home.getEnvName());
				assertEquals(2, home.getProducts().size());
				// The remaining products keep the file's order, so p1 comes first.
				InstalledProduct p1 = home.getProducts().get(0);
				assertEquals("p1", p1.getId());
				assertEquals(Arrays.asList("f1", "f2"), p1.getFeatures());
				assertEquals("/opt/home1/cfg", p1.getConfigLocation());
				// p2 has no features in the file, and the expected null shows that such a product
				// reports null rather than an empty list.
				assertNull(home.getProducts().get(1).getFeatures());
			} else {
				assertEquals("/opt/home2", home.getHomeLocation());
				assertEquals("2.1", home.getProducts().get(0).getVersion());
			}
		}
	}

	@Test
	public void oneHomeAndOneProduct() throws Exception {
		ProductDetails details = InstalledProductDetails.getInstance();
		TibcoHome home = details.getProductsInTibcoHome("/opt/home2").iterator().next();
		assertEquals("second", home.getDesc());
		assertEquals(1, home.getProducts().size());

		Set<TibcoHome> homes = details.getSpecificTibcoProducts("/opt/home1", "p2");
		assertEquals(1, homes.size());
		home = homes.iterator().next();
		assertEquals(1, home.getProducts().size());
		assertEquals("Product two", home.getProducts().get(0).getName());

		// A null home searches all homes, and p2 is in two of them; an unknown id gives an empty
		// set, not an exception.
		assertEquals(2, details.getSpecificTibcoProducts(null, "p2").size());
		assertEquals(0, details.getSpecificTibcoProducts(null, "nope").size());
	}

	@Test
	public void homesWithAndWithoutProductsDiffer() {
		TibcoHome bare = new TibcoHome();
		bare.setEnvName("home1");
		TibcoHome withProducts = new TibcoHome();
		withProducts.setEnvName("home1");
		withProducts.addProduct(new InstalledProduct());
		// Same name, different products: the set must hold both whichever goes in first, so equals
		// has to give the same answer in both directions.
		assertEquals(2, new HashSet<>(Arrays.asList(withProducts, bare)).size());
		assertEquals(2, new HashSet<>(Arrays.asList(bare, withProducts)).size());
	}

	@Test
	public void errorPaths() throws Exception {
		ProductDetails details = InstalledProductDetails.getInstance();
		expectIllegalArgument(() -> details.getProductsInTibcoHome(null), "TibcoHome Path is not Set.");
		// /opt/empty is in the file but has no products, and it is expected to count as absent.
		expectIllegalArgument(() -> details.getProductsInTibcoHome("/opt/empty"), "No Such TibcoHome Present");
		expectIllegalArgument(() -> details.getSpecificTibcoProducts("/opt/home1", null), "ProductId is not Set");
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so the lambdas can call methods
	 * declared with throws.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Any other exception type is not caught, so it fails the test as it stands.
	 */
	private static void expectIllegalArgument(Call call, String message) throws Exception {
		try {
			call.run();
			fail("expected " + message);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
