/*
 * Builds small Turtle ontologies in memory, runs JavaCodeGenerator into a per-test temporary
 * folder, and checks the written sources or the generator's static helpers. Written files are read
 * back by paths that follow the package derived from each class URI. The regeneration tests run
 * the generator again over its own output to check that @UserMethod methods and imports survive.
 */
package com.ge.research.sadl.geonly.codegen.owltojava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ge.research.sadl.reasoner.InvalidNameException;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaCodeGeneratorTest {
	/**
	 * uriToPackage turns this namespace into example.org.shop, hence the example/org/shop paths
	 * below.
	 */
	private static final String NS = "http://example.org/shop#";
	/**
	 * Prepended by model; the separate geo namespace puts Place in its own package,
	 * example.org.geo.
	 */
	private static final String PREFIXES = "@prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> .\n"
			+ "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
			+ "@prefix owl: <http://www.w3.org/2002/07/owl#> .\n"
			+ "@prefix xsd: <http://www.w3.org/2001/XMLSchema#> .\n"
			+ "@prefix geo: <http://example.org/geo#> .\n"
			+ "@prefix : <" + NS + "> .\n";
	/**
	 * Five named classes. Functional title and Book's one-author cap give plain fields, price
	 * gives a collection, Color's oneOf gives an enum, and location gets a union domain of Store
	 * and Product.
	 */
	private static final String SHOP = ":Product a owl:Class ; rdfs:comment \"Something the shop sells.\" .\n"
			+ ":Book a owl:Class ; rdfs:subClassOf :Product ;\n"
			+ "	rdfs:subClassOf [ a owl:Restriction ; owl:onProperty :author ; owl:maxCardinality 1 ] .\n"
			+ ":Color a owl:Class ; owl:equivalentClass [ a owl:Class ; owl:oneOf ( :red :dark-blue ) ] .\n"
			+ ":Store a owl:Class .\n"
			+ "geo:Place a owl:Class .\n"
			+ ":title a owl:DatatypeProperty , owl:FunctionalProperty ; rdfs:domain :Product ; rdfs:range xsd:string .\n"
			+ ":price a owl:DatatypeProperty ; rdfs:domain :Product ; rdfs:range xsd:float .\n"
			+ ":author a owl:DatatypeProperty ; rdfs:domain :Book ; rdfs:range xsd:string .\n"
			+ ":color a owl:ObjectProperty ; rdfs:domain :Product ; rdfs:range :Color .\n"
			+ ":location a owl:ObjectProperty ; rdfs:range geo:Place ;\n"
			+ "	rdfs:domain [ a owl:Class ; owl:unionOf ( :Store :Product ) ] .\n";

	/**
	 * Fresh output root per test, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static OntModel model(String ttl) {
		OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		m.read(new StringReader(PREFIXES + ttl), null, "TURTLE");
		return m;
	}

	private static OntProperty prop(OntModel m, String name) {
		return m.getOntProperty(NS + name);
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), "UTF-8");
	}

	/**
	 * Returns the count of classes the generator reports writing.
	 */
	private int generate(String ttl) throws Exception {
		return new JavaCodeGenerator(model(ttl), tmp.getRoot().getPath()).generateJavaCode();
	}

	@Test
	public void generatesACompilableClassPerNamedClass() throws Exception {
		assertEquals(5, generate(SHOP));
		String product = read("example/org/shop/Product.java");
		assertTrue(product.startsWith("package example.org.shop;\n"));
		assertTrue(product.contains("/**\n * Something the shop sells.\n */\npublic class Product {"));
		assertTrue(product.contains("    private java.lang.String title;"));
		// Without a single-value rule the field is a collection of the boxed float type.
		assertTrue(product.contains("    private Collection<java.lang.Float> price;"));
		assertTrue(product.contains("import java.util.Collection;\n"));
		assertTrue(product.contains("import example.org.geo.Place;\n"));
		assertTrue(product.contains("    public void setColor(Collection<Color> _pv) {"));
		String book = read("example/org/shop/Book.java");
		assertTrue(book.contains("public class Book extends Product {"));
		assertTrue(book.contains("    private java.lang.String author;"));
		// Place was written under example/org/geo, so it is reached through ../geo.
		String[] files = { "Product", "Book", "Store", "Color", "../geo/Place" };
		String[] args = new String[files.length + 2];
		args[0] = "-d";
		args[1] = tmp.newFolder().getPath();
		for (int i = 0; i < files.length; i++) {
			args[i + 2] = new File(tmp.getRoot(), "example/org/shop/" + files[i] + ".java").getPath();
		}
		// A result of 0 means all five sources compiled together.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	@Test
	public void writesAnEnumForOneOf() throws Exception {
		generate(SHOP);
		String color = read("example/org/shop/Color.java");
		assertTrue(color.contains("public enum Color {\n"));
		// dark-blue isn't a Java identifier, so the constant is dark_blue and toString restores
		// the ontology name.
		assertTrue(color.contains("    dark_blue { public String toString() { return \"dark-blue\";}};\n"));
	}

	@Test
	public void regenerationKeepsUserMethods() throws Exception {
		generate(SHOP);
		File f = new File(tmp.getRoot(), "example/org/shop/Product.java");
		// Marks getTitle with a new body, marks setColor with a renamed parameter, and appends a
		// marked method before the final brace.
		String src = read("example/org/shop/Product.java")
				.replace("    public java.lang.String getTitle() {\n        return title;",
						"    @UserMethod\n    public java.lang.String getTitle() {\n        return \"Title: \" + title;")
				.replace("    public void setColor(Collection<Color> _pv) {\n        this.color = _pv;",
						"    @UserMethod\n    public void setColor(Collection<Color> colors) {\n        this.color = colors;")
				.replaceFirst("}\n$", "    @UserMethod\n    public int discount(int pct) {\n"
						+ "        if (pct > 0) {\n            return pct;\n        }\n        return 0;\n    }\n}\n");
		Files.write(f.toPath(), src.getBytes("UTF-8"));
		// This run reads the edited file back and must carry the marked methods over.
		generate(SHOP);
		String again = read("example/org/shop/Product.java");
		// Splitting on the name counts occurrences: one getTitle means the generated getter was
		// replaced, not duplicated.
		assertEquals(1, again.split("getTitle\\(\\)").length - 1);
		assertTrue(again.contains("    @UserMethod\n    public java.lang.String getTitle() {\n        return \"Title: \" + title;\n    } \n"));
		assertTrue(again.contains("    public void setTitle(java.lang.String _pv) {"));
		// setColor matches despite the renamed parameter, since signatures are compared without
		// parameter names.
		assertEquals(1, again.split("setColor\\(").length - 1);
		assertTrue(again.contains("    @UserMethod\n    public void setColor(Collection<Color> colors) {\n        this.color = colors;\n"));
		// discount holds a nested block, so it survives whole only because brace depth ends the
		// method.
		assertTrue(again.endsWith("    @UserMethod\n    public int discount(int pct) {\n"
				+ "        if (pct > 0) {\n            return pct;\n        }\n        return 0;\n    }\n}\n"));
		// A third run over its own output must change nothing.
		generate(SHOP);
		assertEquals(again, read("example/org/shop/Product.java"));
	}

	@Test
	public void regenerationKeepsImportsOfAClassWithNoSuperclass() throws Exception {
		// Store has no superclass; after the second run reads the first run's file, Place must
		// still be imported for location.
		generate(SHOP);
		generate(SHOP);
		assertTrue(read("example/org/shop/Store.java").contains("import example.org.geo.Place;\n"));
	}

	@Test
	public void rangeTypes() throws Exception {
		OntModel m = model(":Shelf a owl:Class . :String a owl:Class . :Box a owl:Class .\n"
				+ ":n a owl:DatatypeProperty ; rdfs:range xsd:int .\n"
				+ ":on a owl:ObjectProperty ; rdfs:range :Shelf .\n"
				+ ":label a owl:ObjectProperty ; rdfs:range :String .\n"
				+ ":in a owl:ObjectProperty ; rdfs:range :Shelf , :Box .\n");
		JavaCodeGenerator gen = new JavaCodeGenerator(m, tmp.getRoot().getPath());
		// Index 1 is the Java type name; xsd:int maps to the boxed Integer.
		assertEquals("java.lang.Integer", gen.getPropertyRangeType(m, prop(m, "n"))[1]);
		Object[] on = gen.getPropertyRangeType(m, prop(m, "on"));
		// For a class range, index 0 holds the OntClass and index 1 its local name.
		assertEquals(m.getOntClass(NS + "Shelf"), on[0]);
		assertEquals("Shelf", on[1]);
		Object[] label = gen.getPropertyRangeType(m, prop(m, "label"));
		assertEquals(m.getOntClass(NS + "String"), label[0]);
		// A range class whose local name is String still comes back in index 0, but with no type
		// name.
		assertNull(label[1]);
		// Two ranges give the general type Object.
		assertEquals("Object", gen.getPropertyRangeType(m, prop(m, "in"))[1]);
	}

	@Test
	public void rangeInTheRdfNamespaceIsObject() throws Exception {
		generate(":Kit a owl:Class . :parts a owl:ObjectProperty ; rdfs:domain :Kit ; rdfs:range rdf:List .");
		String kit = read("example/org/shop/Kit.java");
		// An rdf:List range falls back to Object, with no import from a w3.org-derived package.
		assertTrue(kit.contains("    private Collection<Object> parts;"));
		assertFalse(kit.contains("import www."));
	}

	@Test
	public void declaredDatatypeRangeGetsItsOwnClass() throws Exception {
		// Declaring xsd:string as a datatype makes it a generated class too, hence 2.
		assertEquals(2, generate("xsd:string a rdfs:Datatype . :Letter a owl:Class .\n"
				+ ":sender a owl:DatatypeProperty ; rdfs:domain :Letter ; rdfs:range xsd:string ."));
		// The field keeps java.lang.String; the datatype class is written under the XML Schema
		// namespace's package.
		assertTrue(read("example/org/shop/Letter.java").contains("    private Collection<java.lang.String> sender;"));
		assertTrue(new File(tmp.getRoot(), "www/w3/org/_2001/XMLSchema/string.java").exists());
	}

	@Test
	public void propertiesOfAUnionDomain() throws Exception {
		OntModel m = model(SHOP);
		List<OntProperty> props = JavaCodeGenerator.getPropertiesWithDomainClass(m.getOntClass(NS + "Store"));
		// Store is found as a member of location's union domain.
		assertEquals(Arrays.asList(prop(m, "location")), props);
		// Here Store is instead a subclass of the union node, and location is still found.
		m = model(":Store a owl:Class ; rdfs:subClassOf _:u . :Product a owl:Class .\n"
				+ "_:u a owl:Class ; owl:unionOf ( :Store :Product ) . :location a owl:ObjectProperty ; rdfs:domain _:u .");
		props = JavaCodeGenerator.getPropertiesWithDomainClass(m.getOntClass(NS + "Store"));
		assertEquals(Arrays.asList(prop(m, "location")), props);
	}

	@Test
	public void singleValued() throws Exception {
		OntModel m = model(SHOP + ":Shelf a owl:Class . :on a owl:ObjectProperty .\n"
				+ ":Box a owl:Class ; rdfs:subClassOf [ a owl:Restriction ; owl:onProperty :on ;\n"
				+ "	owl:maxQualifiedCardinality 1 ; owl:onClass :Shelf ] .\n"
				+ ":Sale a owl:Class ; rdfs:subClassOf [ a owl:Restriction ; owl:onProperty :price ;\n"
				+ "	owl:qualifiedCardinality 1 ; owl:onDataRange xsd:float ] .\n");
		assertTrue(JavaCodeGenerator.isSingleValued(m.getOntClass(NS + "Product"), prop(m, "title"), null));
		assertFalse(JavaCodeGenerator.isSingleValued(m.getOntClass(NS + "Product"), prop(m, "price"), null));
		// author's maxCardinality 1 on Book makes it single-valued there.
		assertTrue(JavaCodeGenerator.isSingleValued(m.getOntClass(NS + "Book"), prop(m, "author"), null));
		// The third argument names the range a qualified restriction must be on: Shelf matches
		// onClass, Box does not.
		assertTrue(JavaCodeGenerator.isSingleValued(m.getOntClass(NS + "Box"), prop(m, "on"), NS + "Shelf"));
		assertFalse(JavaCodeGenerator.isSingleValued(m.getOntClass(NS + "Box"), prop(m, "on"), NS + "Box"));
		// A qualified restriction on a data range matches the datatype's URI the same way.
		assertTrue(JavaCodeGenerator.isSingleValued(m.getOntClass(NS + "Sale"), prop(m, "price"),
				"http://www.w3.org/2001/XMLSchema#float"));
	}

	@Test
	public void packageAndValidNames() throws Exception {
		// A segment starting with a digit gains a leading underscore, and hyphens become
		// underscores.
		assertEquals("example.org._2024.my_shop", JavaCodeGenerator.uriToPackage("http://example.org/2024/my-shop#Item"));
		assertEquals("dark_blue_v2", JavaCodeGenerator.toValidName("dark-blue.v2"));
		try {
			// A class URI with no '#' maps to no package, so generation throws
			// InvalidNameException naming the URI.
			generate("<http://example.org/shop/Item> a owl:Class .");
			fail("a class URI with no '#' has no package");
		}
		catch (InvalidNameException e) {
			assertTrue(e.getMessage().contains("http://example.org/shop/Item"));
		}
	}

	@Test
	public void classNamesOfAPackage() throws Exception {
		JavaCodeGenerator gen = new JavaCodeGenerator(model(""), tmp.getRoot().getPath());
		// The reasoner package yields just InvalidNameException; a package that can't be found
		// raises ClassNotFoundException.
		assertEquals(Arrays.asList("InvalidNameException"), gen.getClassNames("com.ge.research.sadl.reasoner"));
		try {
			gen.getClassNames("no.such.pkg");
			fail("an unknown package has no classes");
		}
		catch (ClassNotFoundException e) {
			// expected
		}
	}
}
