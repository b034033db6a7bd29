package org.obredor.actionservlet;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

//------------------------------------------------------------------------------
// ENTITY RESOLVER/READER
// This entity resolver/reader helps use shared entities in XSL files
//------------------------------------------------------------------------------
public class ActionEntityResolver  implements EntityResolver {

  // array of Entities to be added in preamble
  private ArrayList entityArray = new ArrayList();
  private int al_size=0;  
  
  private class AnEntity {
    public String name;
    public String value;
  }
  
	protected ActionEntityResolver() {
	  addEntity("nbsp", "&#160;");
	  addEntity("copylogo", "&#169;");	  
	}
	
	/**
	 * Both ids are ignored, so every external entity reference resolves to the same declarations,
	 * in the order they were added. Under XML rules the first declaration of a name wins, so
	 * adding a name again does not override an earlier value.
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		StringBuffer s=new StringBuffer();
		for (int i=0;i<al_size;i++){
			AnEntity entity=(AnEntity)entityArray.get(i);
		  s.append("<!ENTITY ").append(entity.name)
		   .append(" \"")
		   .append(entity.value)
		   .append("\">");
		}
		return new InputSource(new StringReader(s.toString()));
	}

	/** Add an entity to the form of <!ENTITY [name] "[value]"> in XSL file*/
	public void addEntity(String name, String value){
		AnEntity entity= new AnEntity();
		entity.name=name;
		entity.value=value;
		// al_size always equals the list size, so this appends.
		entityArray.add(al_size++, entity);
	}
	
	/** Add a text entity to the form */
	public void addTextEntity(String name, String value){
		StringBuffer s=new StringBuffer("<text>");
		s.append(value).append("</text>");
		addEntity(name, s.toString());
	}
}
