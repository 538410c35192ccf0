/*
 * Parses a rollback manifest with a StAX event reader, treating each container element as a data
 * set and each resource element as a member of the container opened most recently before it. Both
 * public methods look only at start elements and keep the last container's name, change type and
 * deploy type in local variables. They build Member objects from these values together with the
 * resource's own attributes. One method groups members under DataSet objects keyed by container
 * name, and the other filters members by a requested deploy type. Neither closes the stream it is
 * given, which stays with the caller.
 */
package com.ibm.urbancode.zos.deploy.common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class RollbackManifestParser {
  
  // Constants
  private static final String DataSetTagName = "container";
  private static final String MemberTagName = "resource";
  private static final String NameAttribute = "name";
  private static final String DeployTypeAttribute = "deployType";
  private static final String ChangeTypeAttribute = "changeType";
  /**
   * Only parseDeployedDatasets passes this as the stream encoding; parseMembersByDeployType lets
   * the reader work out the encoding itself.
   */
  private static final String rollbackManifestFileEncoding = "1047";

  public Set<DataSet> parseDeployedDatasets(
      InputStream rollbackInputStream) throws XMLStreamException {
    
    // <resource>'s correspond to members
    // <container>'s correspond to datasets
    Map<String,DataSet> deployedDatasetMap = new HashMap<String,DataSet>();
    
    // create and initialize factory
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    // External entities are turned off, so entity references in the manifest are not resolved from
    // outside the document.
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    
    // initialize event reader
    XMLEventReader eventReader4Dataset = null;
    try {
      eventReader4Dataset = inputFactory.createXMLEventReader(rollbackInputStream, 
          rollbackManifestFileEncoding);

      // loop through all tags in xml stream
      DataSet currentDataset = null;
      // These hold the attributes of the latest container. End elements are never examined, so a
      // resource that appears after its container closes is still attributed to that container.
      String currentDataSetName = null;
      String currentDataSetChangetype = null;
      String currentDataSetDeployType = null;
      while(eventReader4Dataset.hasNext()){
        XMLEvent event = eventReader4Dataset.nextEvent();

        // handle start element
        if(event.isStartElement()){
          StartElement startElement = event.asStartElement();
          
          // determine tag name
          String tagName = startElement.getName().getLocalPart().trim();
          
          // find dataset
          if (tagName.equalsIgnoreCase(DataSetTagName)) {
            currentDataSetName = getAttributeValue(startElement,NameAttribute);
            currentDataSetChangetype = getAttributeValue(startElement,ChangeTypeAttribute);
            currentDataSetDeployType = getAttributeValue(startElement,DeployTypeAttribute);
            
            // Containers repeated under the same name merge into one DataSet: members keep
            // accumulating on it, while its deploy type stays the one from the first occurrence.
            // For example, two APP.LOAD containers with deploy types LOAD and COPY yield one
            // DataSet of type LOAD holding both member lists.
            if (deployedDatasetMap.containsKey(currentDataSetName)) {
              // dataset already found - get stored dataset for append
              currentDataset = deployedDatasetMap.get(currentDataSetName);
              
            } else {
              // add new dataset
              currentDataset = new DataSet();
              // dataset deploy type
              currentDataset.setDeployType(currentDataSetDeployType);
              // dataset name
              currentDataset.setName(currentDataSetName);
              // push into return list
              deployedDatasetMap.put(currentDataSetName, currentDataset);
            }
          }  else if (tagName.equalsIgnoreCase(MemberTagName)
              && (null != currentDataset) && (null != currentDataSetName)) {
            // add member
            String memberName = getAttributeValue(startElement,NameAttribute);
            // get current member deployType or inherit one from dataset
            String memberDeployType = getAttributeValue(startElement,DeployTypeAttribute);
            // Attribute values are trimmed, so a member deployType of only spaces also counts as
            // empty and inherits the container's value, which may itself be null.
            if ((null == memberDeployType) || (memberDeployType.length() == 0)) {
              // use dataset one
              memberDeployType = currentDataSetDeployType;
            }
            // create member
            Member dsMember = new Member();
            dsMember.setName(memberName);
            dsMember.setDataSetName(currentDataSetName);
            // Change type is always taken from the container, never from the resource.
            dsMember.setChangeType(currentDataSetChangetype);
            dsMember.setDeployType(memberDeployType);
            // populate return obj
            currentDataset.addMember(dsMember);
          }
        } 
      }
      
    } catch (XMLStreamException e) {
      throw e;
    }
    // The map is keyed by container name only to merge duplicates; callers receive its values as a
    // set.
    return new HashSet<DataSet>(deployedDatasetMap.values());
  }

  public Set<Member> parseMembersByDeployType(
      InputStream rollbackInputStream, String requestDeployType) throws XMLStreamException {
    
    // A null or blank request returns null rather than an empty set, before any of the stream is
    // read.
    if ((null == requestDeployType)
        || (requestDeployType.trim().length() == 0)) {
      return null;
    } else {
      requestDeployType = requestDeployType.trim();
    }
    
    // <resource>'s correspond to members
    Set<Member> deployedMembersByDeployType =
        new HashSet<Member>();
    
    // create and initialize factory
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    
    // initialize event reader
    XMLEventReader eventReader4Dataset = null;
    try {
      eventReader4Dataset = inputFactory.createXMLEventReader(rollbackInputStream);

      // loop through all tags in xml stream
      String currentDataSetName = null;
      String currentDataSetChangetype = null;
      String currentDataSetDeployType = null;
      while(eventReader4Dataset.hasNext()){
        XMLEvent event = eventReader4Dataset.nextEvent();

        // handle start element
        if(event.isStartElement()){
          StartElement startElement = event.asStartElement();
          
          // determine tag name
          String tagName = startElement.getName().getLocalPart().trim();
          
          // find dataset
          if (tagName.equalsIgnoreCase(DataSetTagName)) {
            currentDataSetName = getAttributeValue(startElement,NameAttribute);
            currentDataSetChangetype = getAttributeValue(startElement,ChangeTypeAttribute);
            currentDataSetDeployType = getAttributeValue(startElement,DeployTypeAttribute);
            
          }  else if (tagName.equalsIgnoreCase(MemberTagName)
              && (null != currentDataSetName)) {
            // add member
            String memberName = getAttributeValue(startElement,NameAttribute);
            // get current member deployType or inherit one from dataset
            String memberDeployType = getAttributeValue(startElement,DeployTypeAttribute);
            if ((null == memberDeployType) || (memberDeployType.length() == 0)) {
              // use dataset one
              memberDeployType = currentDataSetDeployType;
            }
            // Matching ignores case and surrounding spaces on both sides, so a request of " load "
            // selects a member whose own or inherited deploy type is LOAD. A member with no deploy
            // type on itself or its container never matches.
            if ((null != memberDeployType) && (memberDeployType.equalsIgnoreCase(requestDeployType))) {
              // create member
              Member dsMember = new Member();
              dsMember.setName(memberName);
              dsMember.setDataSetName(currentDataSetName);
              dsMember.setChangeType(currentDataSetChangetype);
              dsMember.setDeployType(memberDeployType);
              // populate return obj
              deployedMembersByDeployType.add(dsMember);
            }
          }
        } 
      }
      
    } catch (XMLStreamException e) {
      throw e;
    }
    return deployedMembersByDeployType;
  }
  
  /**
   * Looks up an attribute by local name with no namespace and returns its value trimmed, or null
   * when the element, the name or the attribute is absent.
   */
  private static String getAttributeValue(StartElement startElement, String attributeName) {
    if ((null == startElement) || (null == attributeName)){
      return null;
    }
    String attrValue = null;
    QName qn = new QName(attributeName);
    Attribute attribute = startElement.getAttributeByName(qn);
    if (null != attribute) {
      attrValue = attribute.getValue().trim();
    }
    return attrValue;
  }

}
