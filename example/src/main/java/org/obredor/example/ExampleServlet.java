package org.obredor.example;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.obredor.actionservlet.ActionServlet;

/**
 * The example web app's controller: its XSL templates lie beside this class.
 */
public class ExampleServlet extends ActionServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// This runs after super.init, so the base setup is finished before the template holder
		// class is replaced.
		getConfig().setTemplateHolderClass(ExampleServlet.class);
	}

}
