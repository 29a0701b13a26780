/*
 * Generates Java source files from the named classes of a Jena OWL model, writing one file per
 * class under a base directory, with the package and path taken from the class URI.
 * generateJavaCode walks the model's classes, and generateJavaClass writes named direct
 * superclasses before the class itself. writeJavaClassCode builds a header buffer and a body
 * buffer and emits either an enum, for a class equivalent to a oneOf enumeration, or a class with
 * a field, getter and setter for each property whose domain includes it. When the target file
 * already exists, PreExistingJavaClass supplies imports and method bodies that are carried into
 * the regenerated file. The classesCreated list is shared by these methods so that each URI is
 * written once.
 */
package com.ge.research.sadl.geonly.codegen.owltojava;

import com.ge.research.sadl.reasoner.InvalidNameException;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL2;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JavaCodeGenerator {
	/**
	 * The model whose classes are listed and whose triples are tested with contains(...) when
	 * deciding datatypes.
	 */
	private OntModel m = null;
	/**
	 * Root of the output tree; each file path is basedir + "/" + package path + class name +
	 * ".java".
	 */
	private String basedir = null;
	/**
	 * Checked before every write, so each class or datatype URI is generated at most once per
	 * generator instance; it is never cleared, so later calls to generateJavaCode skip everything
	 * already written.
	 */
	private List<String> classesCreated= new ArrayList<String>();		// URIs
	/**
	 * Created lazily on the first error, so getErrorMsgs returns null when nothing was recorded.
	 */
	private List<String> errorMsgs = null;
	
	/**
	 * Has no trailing "#" and is used only as a prefix in startsWith checks against namespaces and
	 * URIs.
	 */
	public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

	public JavaCodeGenerator(OntModel _m, String _basedir) {
		m = _m;
		basedir = _basedir;
	}
	
	/**
	 * Returns the number of messages held after this one is added.
	 */
	private int addErrorMsg(String msg) {
		if (errorMsgs == null) {
			errorMsgs = new ArrayList<String>();
		}
		errorMsgs.add(msg);
		return errorMsgs.size();
	}
	
	public List<String> getErrorMsgs() {
		return errorMsgs;
	}

	/**
	 * Method to generate a set of Java classes from OntClass objects in an ontology model
	 * @return
	 * @throws InvalidNameException 
	 * @throws IOException 
	 */
	public int generateJavaCode() throws InvalidNameException, IOException {
		// listClasses also yields anonymous classes such as restrictions and unions; the isAnon
		// checks below keep them from being generated.
		ExtendedIterator<OntClass> eitr = m.listClasses();
		while (eitr.hasNext()) {
			OntClass c = eitr.next();
			
			if (!c.isAnon() && (c.getLocalName().equals("String") || c.getLocalName().equals("Float")
					 || c.getLocalName().equals("Integer"))) {
				//	creates URI-named class file with same name as java.lang.*
				System.out.println("Stop here");
			}
			// The URI check matters because an earlier subclass may already have written this
			// class as its superclass.
			if (!c.isAnon() && !classesCreated.contains(c.getURI())) {
				generateJavaClass(c);
			}
		}
		// The count covers every class and datatype written by this instance, including datatype
		// classes produced as property ranges and anything from earlier calls.
		return classesCreated.size();
	}
	
	/**
	 * Method to generate a Java class code for a single OntClass
	 * @param cls
	 * @return
	 * @throws InvalidNameException 
	 * @throws IOException 
	 */
	private boolean generateJavaClass(OntClass cls) throws InvalidNameException, IOException {
		// Generate superclass code first
		boolean success = true;
		// When several named direct superclasses exist, all are generated but only the last one
		// seen in iteration order is extended.
		OntClass superClass = null;
		// true restricts the listing to direct superclasses, so the recursion climbs the hierarchy
		// one level at a time.
		ExtendedIterator<OntClass> eiter = cls.listSuperClasses(true);
		while (eiter.hasNext()) {
			OntClass scls = eiter.next();
			// rdfs:Resource is excluded so that classes listing it as a superclass are not made to
			// extend a generated Resource class.
			if (!scls.isAnon() && !scls.equals(RDFS.Resource)			) {
				superClass = scls;		// only one superclass can be extended
				if (!classesCreated.contains(scls.getURI())) {
					// Recursing before writing means each ancestor's file exists before the
					// subclass file that extends it.
					if (!generateJavaClass(scls)) {
						success = false;
					}
				}
			}
		}
		
		writeJavaClassCode(cls, superClass);
		// The URI is recorded only after the file is written, so a write that throws leaves the
		// class unrecorded.
		classesCreated.add(cls.getURI());
		return success;
	}

	/**
	 * Method to generate a Java class code for a single RDFS Datatype resource
	 * @param rdfsDt
	 * @throws InvalidNameException 
	 * @throws IOException 
	 */
	private void generateJavaClassForRDFSDatatype(OntResource rdfsDt) throws InvalidNameException, IOException {
		// Several properties can share one datatype range, so the URI check keeps that datatype's
		// file from being written more than once.
		if (!classesCreated.contains(rdfsDt.getURI())) {
			// Passing no superclass yields a plain class; when the resource is not an OntClass
			// view, the body is built from its own statements as constant getters.
			writeJavaClassCode(rdfsDt, null);
			classesCreated.add(rdfsDt.getURI());
		}
	}


	/**
	 * Method to write the code for a Java class to a file (using a FileWriter)
	 * @param cls
	 * @param superClass
	 * @return
	 * @throws InvalidNameException 
	 * @throws IOException 
	 */
	private boolean writeJavaClassCode(OntResource cls, OntClass superClass) throws InvalidNameException, IOException {
		boolean collectionImported = false;
		// For a URI whose part between "://" and "#" is "host/my-ont/2" with fragment "Car", the
		// path is basedir/host/my_ont/_2/Car.java.
		String fn = basedir + "/" + uriToFilePath(cls.getURI());
		File f = new File(fn);
		PreExistingJavaClass pejc = null;
		List<String> newImports = new ArrayList<String>();
		// The existing file is parsed before it is overwritten so its imports and hand-written
		// methods can be carried into the new content.
		if (f.exists()) {
			pejc = new PreExistingJavaClass(f);
		}
		
		// canWrite is false for a file that does not exist, so missing parent directories and an
		// empty file are created first.
		if (!f.canWrite()) {
			createSubDirs(f);
			f.createNewFile();
			if (!f.canWrite()) {
				throw new IOException("Can't write to file '" + fn + "'.");
			}
		}

		String pkg = uriToPackage(cls.getURI());
		// Imports are appended to this header buffer while the body is being built, which works
		// because the header is written out before the body at the end.
		StringBuffer sbHeader = new StringBuffer();
		sbHeader.append("package ");
		sbHeader.append(pkg);
		sbHeader.append(";\n");
		
		// Accessors go into their own buffer and are appended after all field declarations.
		StringBuffer methods = new StringBuffer();
		methods.append("\n");
		StringBuffer sb = new StringBuffer();
		
		sb.append("\n/*************************************************\n");
		sb.append(" * Code generated from OWL file by SADL-IDE\n");
		sb.append(" ************************************************/\n");
	
		// Class-level rdfs:comment values become an unindented Javadoc block above the type
		// declaration.
		outputComments(cls, sb, null, null);
		
		// Only OntClass views can be enumerations; null selects the ordinary class branch.
		List<String> enums = (cls instanceof OntClass) ?  testClassForEnumeration((OntClass) cls) : null;
		if (enums != null) {
			sb.append("public enum ");
			sb.append(toValidName(cls.getLocalName()));
			sb.append(" {\n");
			for (int i = 0; i < enums.size(); i++) {
				// Constants are separated with ",\n"; an empty oneOf list yields an enum holding
				// only ";".
				if (i > 0) {
					sb.append(",\n");
				}
				String in = enums.get(i);
				// An individual with local name "low-fuel" becomes the constant low_fuel whose
				// toString returns "low-fuel".
				String en = in.replace('-', '_');
				sb.append("    ");
				sb.append(en);
				sb.append(" { public String toString() { return \"");
				sb.append(in);
				sb.append("\";}}");
			}
			// The closing ";" ends the constant list so that field and method declarations can
			// follow inside the enum body.
			sb.append(";\n");
		}
		else {
			sb.append("public class ");
			sb.append(toValidName(cls.getLocalName()));
			if (superClass != null) {
				sb.append(" extends " + toValidName(superClass.getLocalName()));
				// The superclass import is skipped when the same line is already among the
				// existing file's imports or this file's new ones.
				addImportStatement(cls, superClass, sbHeader, pejc, newImports);
			}
			if (pejc != null) {
				// Imports from the existing file are copied verbatim into the header, right after
				// any superclass import.
				List<String> imports = pejc.getImports();
				for (int i = 0; imports != null && i < imports.size(); i++) {
					sbHeader.append(imports.get(i));
					sbHeader.append("\n");
				}
			}
			sb.append(" {\n");
		}

		if (cls instanceof OntClass) {
			List<OntProperty> propsWithThisDomain = getPropertiesWithDomainClass((OntClass) cls);
			for (int i = 0; i < propsWithThisDomain.size(); i++) {
				OntProperty op = propsWithThisDomain.get(i);
				boolean isDatatypeProperty = op.isDatatypeProperty();
				// rng[0] is the range resource or null, and rng[1] is the Java type name to use,
				// possibly null.
				Object[] rng = getPropertyRangeType(m, op);
				if (rng != null && rng[0] != null) {
					if (isDatatypeProperty) {
						// A datatype range is written as its own class before this file refers to
						// it.
						generateJavaClassForRDFSDatatype((OntResource) rng[0]);
					}
					if (rng[0] instanceof OntClass) {
						addImportStatement(cls, (OntClass) rng[0], sbHeader, pejc, newImports);
						if (rng[1] == null) {
							// This happens when the range's short name collides with a java.lang
							// or java.util type; for a range class named "String", the type
							// becomes the fully qualified package + ".String".
							rng[1] = uriToImport(((OntClass)rng[0]).getURI());
						}
					}
					else if (!isDatatypeProperty) {
						// An object property whose resolved range is not a class view cannot be
						// typed, so generation stops for this file.
						throw new IOException("Range for property '" + op.getURI() + "' is invalid (" + rng[0].toString() + ")");
					}
				}
				String rngType = (String) rng[1];
				String propertyMethodName = toValidName(op.getLocalName());
				// The first letter is capitalised to form accessor names, so "hasWheel" gives
				// getHasWheel and setHasWheel.
				propertyMethodName =  propertyMethodName.substring(0, 1).toUpperCase() + propertyMethodName.substring(1);
				// The range's string form is passed so that qualified cardinality restrictions can
				// be matched against their onClass or onDataRange.
				if (isSingleValued((OntClass) cls, op, rng[0]==null? null : rng[0].toString())) {
					if (!isDatatypeProperty) {
						// The association tags are written only for object properties; datatype
						// fields get no Javadoc here.
						sb.append("\n    /**\n");
						sb.append("     * @clientCardinality 0..1\n");
						sb.append("     * @link association\n");
						sb.append("     */\n");
					}
					sb.append("    private ");
					sb.append(rngType);
					addMethodCode(methods, op, propertyMethodName, rngType, true, pejc);
				}
				else {
					if (!isDatatypeProperty) {
						sb.append("\n    /**\n");
						sb.append("     * @supplierCardinality 1..*\n");
						sb.append("     */\n");
					}
					sb.append("    private ");
					sb.append("Collection<");
					sb.append(rngType);
					sb.append(">");
					// Ensures the Collection import appears at most once per generated file,
					// however many multi-valued properties there are, and not again beside the
					// existing file's imports.
					if (!collectionImported && (pejc == null || !pejc.getImports().contains("import java.util.Collection;"))) {
						sbHeader.append("import java.util.Collection;\n");
						collectionImported = true;
					}
					addMethodCode(methods, op, propertyMethodName, rngType, false, pejc);
				}
				// The field is named after the property's local name with '.' and '-' turned into
				// '_', the same name the generated accessors read and assign.
				sb.append(" ");
				sb.append(toValidName(op.getLocalName()));
				sb.append(";\n");
			}
		}
		else if (m.contains(cls, RDF.type, RDFS.Datatype)) {
			// get the datatype properties
			StmtIterator sitr = cls.listProperties();
			// Each remaining statement on the datatype becomes a getter that returns its object as
			// a constant string.
			while (sitr.hasNext()) {
				Statement s = sitr.nextStatement();
				Property dtp = s.getPredicate();
				// Typing, hierarchy and annotation predicates are skipped so that only the
				// datatype's own facets produce getters.
				if (dtp.equals(RDFS.subClassOf) || dtp.equals(RDFS.isDefinedBy)  || dtp.equals(RDFS.seeAlso)
						|| dtp.equals(RDFS.label) || dtp.equals(RDFS.comment) || dtp.equals(RDF.type)) {
					continue;
				}
				String propertyMethodName = toValidName(dtp.getLocalName());
				propertyMethodName =  propertyMethodName.substring(0, 1).toUpperCase() + propertyMethodName.substring(1);
				addDatatypeMethodCode(methods, dtp, propertyMethodName, s.getObject(), true, pejc);
			}
		}
		
		// addMethodCode removes the existing methods it reuses, so whatever is left in the map is
		// hand-written code with no generated counterpart; it is appended so it survives
		// regeneration.
		if (pejc != null && pejc.getMethods() != null && pejc.getMethods().size() > 0) {
			Iterator<String> keyItr = pejc.getMethods().keySet().iterator();
			while (keyItr.hasNext()) {
				String key = keyItr.next();
				String addlMethod = pejc.getMethods().get(key);
				if (addlMethod != null) {
					addUserMethod(methods, addlMethod);
				}
			}
		}
		sb.append(methods);
		sb.append("}\n");
		//	write out the new file content
		BufferedWriter out = new BufferedWriter(new FileWriter(f));
		// The whole file is replaced: header with package and imports first, then the body.
		out.write(sbHeader.toString());
		out.write(sb.toString());
		out.close();
		return true;
	}


	/**
	 * Method to determine property range type (java class name)
	 * @param m 
	 * @param op
	 * @return -- object array is: 
	 * 		array[0] -- the OntResource for the range, or null if none was determined
	 * 		array[1] -- as a String the range type to use in generating the Java code
	 * @throws InvalidNameException 
	 * @throws IOException 
	 */
	public Object[] getPropertyRangeType(OntModel m, OntProperty op) throws InvalidNameException, IOException {
		// Slot 0 holds the range resource, used for imports and datatype generation; slot 1 holds
		// the Java type text.
		Object[] retVal = new Object[2];
		String rngType = null;
		boolean isDatatypeProperty = op.isDatatypeProperty();
		if (isDatatypeProperty) {
			// getRange yields a single range even when several are declared; the listRange
			// fallback below looks at all of them.
			OntResource rng = op.getRange();
			if (rng != null) {
				if (m.contains(rng, RDF.type, RDFS.Datatype)) {
					// this resource has been defined as an RDF Datatype
					retVal[0] = rng;
				}
				// Only XSD ranges map to wrapper types; for example, xsd:int becomes
				// java.lang.Integer, while an unlisted XSD type such as long leaves rngType null
				// and falls through.
				if (rng.getNameSpace().startsWith(XSD_NS)) {
					rngType = toValidName(rng.getLocalName());
					if (rngType.equals("string")) {
						rngType = "java.lang.String";
					}
					else if (rngType.equals("int")) {
						rngType = "java.lang.Integer";
					}
					else if (rngType.equals("float")) {
						rngType = "java.lang.Float";
					}
					else if (rngType.equals("double")) {
						rngType = "java.lang.Double";
					}
					else if (rngType.equals("boolean")) {
						rngType = "java.lang.Boolean";
					}
					else if (rngType.equals("date")) {
						rngType = "java.util.Date";
					}
					else {
						rngType = null;
					}
				}
			}
		}
		// The fallback also covers object properties, which never enter the XSD branch above.
		if (rngType == null) {
			// try to set the range type from listRange()
			List<OntClass> rnglist = new ArrayList<OntClass>();
			ExtendedIterator<? extends OntResource> ritr = op.listRange();
			int rngCnt = 0;
			while (ritr.hasNext()) {
				OntResource or = ritr.next();
				rngCnt++;
				if (!or.isAnon() && or.canAs(OntClass.class)) {
					rnglist.add(or.as(OntClass.class));
				}
			}
			// rngCnt counts every range, anonymous ones included, so two ranges or a single
			// anonymous range both give "Object".
			if (rngCnt == 1 && rnglist.size() == 1) {
				String rngTypeStr = toValidName(rnglist.get(0).getLocalName());
				try {
					// Ranges from the RDF vocabulary namespace have no generated class, so they
					// are typed as Object.
					if (rnglist.get(0).getNameSpace().startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns")) {
						rngType = "Object";
					}
					else if (nameMustIncludePackage(rngTypeStr)) {
						retVal[0] = rnglist.get(0);
					}
					else {
						retVal[0] = rnglist.get(0);
						rngType = rngTypeStr;
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					// The message is kept so that callers can read it through getErrorMsgs.
					addErrorMsg(e.getMessage());
				}
			}
			else {
				rngType = "Object";
			}
		}
		retVal[1] = rngType;
		return retVal;
	}

	private void addUserMethod(StringBuffer methods, String addlMethod) {
		// Each carried-over method body is written with a @UserMethod marker line in front of it.
		methods.append("\n    @UserMethod\n");
		methods.append(addlMethod);
	}

	/**
	 * Method to get all OntProperty objects from a model that have a specific domain class
	 * @param cls
	 * @return
	 */
	public static List<OntProperty> getPropertiesWithDomainClass(OntClass cls) {
		List<OntProperty> propsWithThisDomain = new ArrayList<OntProperty>();
		
		// Declared properties are only candidates; each one is kept only when one of its domains
		// is this class or an anonymous union that has this class as an operand.
		ExtendedIterator<OntProperty> eitr = cls.listDeclaredProperties();
		while (eitr.hasNext()) {
			Property p = eitr.next();
			if (p.canAs(OntProperty.class)) {
				OntProperty op = p.as(OntProperty.class);
				ExtendedIterator<? extends OntResource> itr2 = op.listDomain();
				while (itr2.hasNext()) {
					OntResource ord = itr2.next();
					// An anonymous domain counts only when it is a union; any other anonymous
					// domain class is ignored.
					if (ord.isAnon() && ord.canAs(OntClass.class)) {
						OntClass oc = ord.as(OntClass.class);
						if (oc.isUnionClass()) {
							UnionClass uc = ord.as(UnionClass.class);
							ExtendedIterator<? extends OntClass> itr3 = uc.listOperands();
							while (itr3.hasNext()) {
								OntClass ucoc = itr3.next();
								if (ucoc.equals(cls)) {
									propsWithThisDomain.add(op);
								}
							}
						}
					}
					else if (ord.canAs(OntClass.class)) {
						if (ord.as(OntClass.class).equals(cls)) {
							propsWithThisDomain.add(op);
						}
					}
				}
			}
		}
		// check for a union class as domain of an OntProperty whose operand class includes this OntClass
		ExtendedIterator<UnionClass> unioniter = cls.getOntModel().listUnionClasses();
		while (unioniter.hasNext()) {
			UnionClass uc = unioniter.next();
			ExtendedIterator<? extends OntClass> opiter = uc.listOperands();
			while (opiter.hasNext()) {
				OntClass oc = opiter.next();
				if (oc.equals(cls)) {
					StmtIterator siter = cls.getOntModel().listStatements(null, RDFS.domain, uc);
					while (siter.hasNext()) {
						Statement stmt = siter.nextStatement();
						Resource s = stmt.getSubject();
						if (s.canAs(OntProperty.class) && !propsWithThisDomain.contains(s.as(OntProperty.class))) {
							propsWithThisDomain.add(s.as(OntProperty.class));
						}
					}
				}
			}
		}
		return propsWithThisDomain;
	}
	
	private List<String> testClassForEnumeration(OntClass cls) {
		// Only one equivalent class is examined; when it is not a oneOf enumeration, null is
		// returned and an ordinary class is generated.
		OntClass ec = cls.getEquivalentClass();
		if (ec != null) {
			List<String> l = new ArrayList<String>();
			System.out.println("Found equivalent class of " + cls.toString() + ": " + ec.toString());
			if (ec.isEnumeratedClass()) {
				EnumeratedClass enc = ec.asEnumeratedClass();
				ExtendedIterator<? extends OntResource> eitr = enc.listOneOf();
				while (eitr.hasNext()) {
					OntResource i = eitr.next();
					// Enum constants are built from the individuals' local names, in the order
					// listOneOf returns them.
					l.add(i.getLocalName());
				}
				return l;
			}
		}
		return null;
	}

	private void outputComments(OntResource r, StringBuffer sb, String indent, String prefix) {
		// When the resource has no comments, nothing at all is appended.
		ExtendedIterator<RDFNode> eitr = r.listComments(null);
		if (eitr.hasNext()) {
			if (indent != null) {
				sb.append(indent);
			}
			sb.append("/**\n");
			while (eitr.hasNext()) {
				RDFNode node = eitr.next();
				String cmt;
				if (node.isLiteral()) {
					Literal l = node.as(Literal.class);
					// Literals contribute their lexical form without language tag or datatype,
					// while non-literal comment values fall back to toString.
					cmt = l.getLexicalForm();
				}
				else {
					cmt = node.toString();
				}
				if (indent != null) {
					sb.append(indent);
				}
				// With indent "    " and prefix " @return ", a comment "the speed" becomes the
				// line "     *  @return the speed".
				sb.append(" * ");
				if (prefix != null) {
					sb.append(prefix);
				}
				sb.append(cmt);
				sb.append("\n");
			}
			if (indent != null) {
				sb.append(indent);
			}
			sb.append(" */\n");
		}
	}

	private void addDatatypeMethodCode(StringBuffer methods, Property dtp, String propertyMethodName, RDFNode object, boolean isFunctional, PreExistingJavaClass pejc) {
		// Datatype facets always produce a java.lang.String getter whatever the object's type.
		String sig = "public java.lang.String";
		sig += " get" + propertyMethodName + "() {";
		methods.append(sig);
		methods.append("\n");
		String value = object.isLiteral() ? object.asLiteral().getLexicalForm() : object.toString();
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled; the value a"b becomes the literal "a\"b".
		methods.append("    return \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\";");
		methods.append("\n");
		methods.append(" }");
		methods.append("\n\n");
	}

	/**
	 * Builds one getter and one setter, and each signature string doubles as the lookup key into
	 * the existing file's method map.
	 */
	private void addMethodCode(StringBuffer methods, OntProperty op, String propertyMethodName, String rngType, boolean isFunctional, PreExistingJavaClass pejc) {
		String sig = "public ";
		if (isFunctional) {
			sig += rngType;
		}
		else {
			// A non-functional property is typed Collection<T> in both the getter's return type
			// and the setter's parameter.
			sig += "Collection<" + rngType + ">";
		}
		sig += " get" + propertyMethodName + "()";
		methods.append("\n");
		outputComments(op, methods, "    ", " @return ");
		// When the existing file has a method with this exact signature text, its body is reused,
		// and it is removed from the map so it is not appended a second time as a leftover.
		if (pejc != null && pejc.getMethods() != null && pejc.getMethods().containsKey(sig)) {
			addUserMethod(methods, pejc.getMethods().get(sig));
			pejc.getMethods().remove(sig);
		}
		else {
			methods.append("    ");
			methods.append(sig);
			methods.append(" {\n");
			methods.append("        return ");
			methods.append(toValidName(op.getLocalName()));
			methods.append(";\n    } \n");
		}
		// The setter key ends with ")", as in "public void setColor(java.lang.String)", and the
		// parameter name _pv is spliced in only when new code is generated.
		sig = "public void set" + propertyMethodName + "(";
		methods.append("\n");
		outputComments(op, methods, "    ", " @param _pv ");
		if (isFunctional) {
			sig += rngType;
		}
		else {
			sig += "Collection<" + rngType + ">";
		}
		sig += ")";
		if (pejc != null && pejc.getMethods() != null && pejc.getMethods().containsKey(sig)) {
			addUserMethod(methods, pejc.getMethods().get(sig));
			pejc.getMethods().remove(sig);
		}
		else {
			if (sig.endsWith(")")) {
				// Dropping the ")" lets " _pv) {" complete the parameter list, giving "public void
				// setColor(java.lang.String _pv) {".
				sig = sig.substring(0, sig.length() - 1);
			}
			methods.append("    ");
			methods.append(sig);
			methods.append(" _pv) {\n");
			methods.append("        this.");
			methods.append(toValidName(op.getLocalName()));
			methods.append(" = _pv;\n    } \n");
		}
	}

	private void addImportStatement(OntResource thisCls, OntClass otherClass, StringBuffer sbHeader,
			PreExistingJavaClass pejc, List<String> newImports) throws InvalidNameException {
		// No import is made for the class itself or for XSD types that map to built-in Java types.
		if (!otherClass.getURI().equals(thisCls.getURI()) && notPrimitiveType(otherClass.getURI())) {
			String imp = "import " + uriToImport(otherClass.getURI()) + ";";
			boolean addImport = true;
			// Duplicates are checked against the existing file's imports when there is one, and
			// otherwise against the imports already added to this file.
			if (pejc != null) {
				if (pejc.getImports() != null && pejc.getImports().contains(imp)) {
					addImport = false;
				}
			}
			else if (newImports != null) {
				if (newImports.contains(imp)) {
					addImport = false;
				}
			}
			if (addImport) {
				sbHeader.append(imp);
				sbHeader.append("\n");
				// Recording the line lets later properties with the same range skip a repeated
				// import.
				newImports.add(imp);
			}
		}
	}

	private boolean notPrimitiveType(String uri) {
		// XSD URIs ending in float, int, string, boolean or date count as built-in and get no
		// import.
		if ((uri.startsWith(XSD_NS) && (uri.endsWith("#float") || uri.endsWith("#int") || uri.endsWith("#string") || uri.endsWith("#boolean") || uri.endsWith("date")))) {
			return false;
		}
		return true;
	}

	private void createSubDirs(File f) {
		// Recursing before mkdir creates ancestors from the top down, since mkdir makes only one
		// directory level.
		File p = f.getParentFile();
		if (!p.exists()) {
			createSubDirs(p);
			p.mkdir();
		}	
	}

	/**
	 * Method to extract a package name from a URI
	 * @param uri
	 * @return
	 * @throws InvalidNameException 
	 */
	public static String uriToPackage(String uri) throws InvalidNameException {
		// The package text runs from just after "://" up to "#"; a URI without "#" after that
		// point is rejected.
		int endUriType = uri.indexOf("://") + 3;	// skip over the ://
		int sepPos = uri.indexOf("#");
		if (endUriType > 0 && sepPos > 0 && sepPos > endUriType) {
			String pkg = uri.substring(endUriType, sepPos);
			StringBuffer pkgsb = new StringBuffer();
			for (int i = 0; i < pkg.length(); i++) {
				char c = pkg.charAt(i);
				// A leading digit, and any digit right after a '/', get a '_' in front, since Java
				// package segments cannot start with a digit.
				if (i == 0 && Character.isDigit(c)) {
					pkgsb.append('_');
					pkgsb.append(c);
				}
				else if (c == '/') {
					// For "host/my-ont/2" the loop yields "host.my_ont._2", turning each '/' into
					// '.' and each '-' into '_'; dots in the host name stay as they are.
					pkgsb.append('.');
					if (i < pkg.length() - 1) {
						if (Character.isDigit(pkg.charAt(i+1))) {
							pkgsb.append('_');
						}
					}
				}
				else if (c == '-') {
					pkgsb.append('_');
				}
				else {
					pkgsb.append(c);
				}
			}
			return pkgsb.toString();
		}
		throw new InvalidNameException("Invalid URI can't be converted to a package name: " + uri);
	} 

	private String uriToImport(String uri) throws InvalidNameException {
		String pkg = uriToPackage(uri);
		// The simple name is the URI fragment after the last '#', cleaned by toValidName and
		// appended to the package.
		return pkg + "." + toValidName(uri.substring(uri.lastIndexOf('#') + 1));
	}

	private String uriToFilePath(String uri) throws InvalidNameException {
		String pkg = uriToPackage(uri);
		// The package's dots become directory separators, so the file sits where its package
		// declaration expects it.
		pkg = pkg.replace(".", "/");
		return pkg + "/" + toValidName(uri.substring(uri.lastIndexOf('#') + 1)) + ".java";
	}

	/**
	 * Only '.' and '-' are replaced, so "max-speed.v2" becomes "max_speed_v2"; other characters
	 * pass through unchanged.
	 */
	public static String toValidName(String name) {
		if (name.indexOf('.') >= 0) {
			name = name.replace('.', '_');
		}
		if (name.indexOf('-') >= 0) {
			name = name.replace('-', '_');
		}
		return name;
	}
	
	/**
	 * Method to determine if a class name will be unambiguous without using 
	 * qualified java.lang namespace
	 * @param name
	 * @return
	 * @throws ClassNotFoundException
	 */
	private static boolean nameMustIncludePackage(String name) throws ClassNotFoundException {
		// These six names collide with java.lang or java.util types, so a range class with one of
		// them must be referred to by its full package name.
		if (name != null) {
			if (name.equals("String")) {
				return true;
			}
			else if (name.equals("Integer")) {
				return true;
			}
			else if (name.equals("Float")) {
				return true;
			}
			else if (name.equals("Boolean")) {
				return true;
			}
			else if (name.equals("Date")) {
				return true;
			}
			else if (name.equals("Double")) {
				return true;
			}
		}
		return false;
	}
	
	public List<String> getClassNames(String pckgname)
	        throws ClassNotFoundException {
	    ArrayList<String> classes=new ArrayList<String>();
	        File directory = null;
	    try {
	        // The package is resolved through the context class loader as a resource path; a null
	        // loader or missing resource becomes a ClassNotFoundException.
	        ClassLoader cld = Thread.currentThread().getContextClassLoader();
	        if (cld == null) {
	            throw new ClassNotFoundException("Can't get class loader.");
	        }
	        String path = pckgname.replace('.', '/');
	        URL resource = cld.getResource(path);
	        if (resource == null) {
	            throw new ClassNotFoundException("No resource for " + path);
	        }
	        directory = new File(resource.getFile());
	        } catch (NullPointerException x) {
	            throw new ClassNotFoundException(pckgname + " (" + directory
	                                + ") does not appear to be a valid package");
	        }
	        // The package directory must exist in the file system, so packages inside jars are not
	        // listed.
	        if (directory.exists()) {
	            String[] files = directory.list();
	            for (int i = 0; i < files.length; i++) {
	                if (files[i].endsWith(".class")) {
	                    // Six characters are removed so "Foo.class" yields "Foo"; files without
	                    // the .class suffix are ignored.
	                    classes.add(files[i].substring(0, files[i].length() - 6));
	    }
	            }
	        } else {
	            throw new ClassNotFoundException(pckgname
	                + " does not appear to be a valid package");
	        }
	        return classes;
	    }

	
	/**
	 * Method to determine if a property is single-valued given a specific owner class
	 * @param cls
	 * @param prop
	 * @param rngString
	 * @return
	 */
	public static boolean isSingleValued(OntClass cls, OntProperty prop, String rngString) {
		// A functional property is single-valued for every class; otherwise restrictions are
		// looked up on this class's superclasses.
		if (prop.isFunctionalProperty()) {
			return true;
		}
		// check for owl:Restriction cardinality restriction
		if (cls != null) {
			// false includes inherited superclasses, so a restriction on an ancestor also makes
			// the property single-valued here.
			ExtendedIterator<OntClass> eitr = cls.listSuperClasses(false);
			while (eitr.hasNext()) {
				OntClass supercls = eitr.next();
				// Each restriction is checked as unqualified max cardinality, then exact
				// cardinality, then qualified max, then qualified exact; the first one on this
				// property with value 1 returns true.
				if (supercls.isRestriction()) {
					Restriction rstrct = supercls.asRestriction();
					if (rstrct.isMaxCardinalityRestriction()) {
						MaxCardinalityRestriction mxcr = rstrct.asMaxCardinalityRestriction();
						if (mxcr.getOnProperty().equals(prop)) {
							if (mxcr.getMaxCardinality() == 1) {
								return true;
							}
						}
					}
					else if (rstrct.isCardinalityRestriction()) {
						CardinalityRestriction cr = rstrct.asCardinalityRestriction();
						if (cr.getOnProperty().equals(prop)) {
							if (cr.getCardinality() == 1) {
								return true;
							}
						}
					}
					else if (rstrct.hasProperty(OWL2.maxQualifiedCardinality)) {
						// qualified cardinality restrictions are read from the restriction's properties directly
						if (rstrct.getOnProperty().equals(prop)) {
							if (rstrct.getProperty(OWL2.maxQualifiedCardinality).getInt() == 1) {
								// A qualified restriction counts only when its onClass (or onDataRange)
								// matches the range string; a null rngString never matches.
								if (rstrct.getProperty(rstrct.hasProperty(OWL2.onClass) ? OWL2.onClass : OWL2.onDataRange).getResource().toString().equals(rngString)) {
									return true;
								}
							}
						}
					}
					else if (rstrct.hasProperty(OWL2.qualifiedCardinality)){
						if (rstrct.getOnProperty().equals(prop)) {
							if (rstrct.getProperty(OWL2.qualifiedCardinality).getInt() == 1) {
								if (rstrct.getProperty(rstrct.hasProperty(OWL2.onClass) ? OWL2.onClass : OWL2.onDataRange).getResource().toString().equals(rngString)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		// With no functional flag and no matching cardinality-1 restriction, the property is
		// treated as multi-valued and gets a Collection field.
		return false;
	}
	
}
