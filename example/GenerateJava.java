/*
 * Loads the ontology file named by the first argument into an in-memory OWL model and runs
 * JavaCodeGenerator to write Java sources into the second argument's folder.
 */
import com.ge.research.sadl.geonly.codegen.owltojava.JavaCodeGenerator;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Generates Java classes from an ontology file: GenerateJava <ontology file> <output folder>
 */
public class GenerateJava {
	public static void main(String[] args) throws Exception {
		OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		InputStream in = new FileInputStream(args[0]);
		try {
			// A name ending in .ttl parses as Turtle, any other as RDF/XML; the file's URI
			// resolves relative names.
			model.read(in, new File(args[0]).toURI().toString(), args[0].endsWith(".ttl") ? "TURTLE" : "RDF/XML");
		}
		finally {
			in.close();
		}
		JavaCodeGenerator generator = new JavaCodeGenerator(model, args[1]);
		System.out.println("Classes generated: " + generator.generateJavaCode());
		System.out.println("Errors: " + generator.getErrorMsgs());
	}
}
