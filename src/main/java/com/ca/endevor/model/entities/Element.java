package com.ca.endevor.model.entities;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

/**
 * Represents an element in an endevor map. Boils down to the two primary elements of an element,
 * the name of the element and the type of the element.
 */
public class Element extends BaseElement
{
    private List<Component> components = null;
    private String extension;
    private Element outOfSyncElement;

    private ElementJsonBean elementBean;

    /**
     * Leaves type null and extension empty so that getTypeName returns "" rather than null until a
     * type is assigned.
     */
    public Element()
    {

        type = null;
        extension = "";
    }

    /**
     * Constructor which creates a Element from an Element JSON Bean
     * 
     * @param bean
     *            Element bean
     * @param project
     *            the parent project of this element
     */
    public Element(ElementJsonBean bean, Project project)
    {
        // Env, system, subsystem and stage are looked up on the project's connection by the bean's
        // names. Env, stage and system are then dereferenced for the type lookup, so all of them
        // must resolve on that connection.
        elementBean = bean;
        name = bean.getFullElmName();
        vvll = bean.getElmVVLL();
        elmLastLLDate = bean.getElmLastLLDate();
        baseVvll = bean.getBaseVVLL();
        baseDate = bean.getElmBaseDate();
        extension = bean.getFileExt();
        this.project = project;

        Connection conn = project.getConnectionObject();

        Environment env = conn.findEnvironment(bean.getEnvName());
        System system = conn.findSystem(bean.getEnvName(),
            bean.getSysName());
        SubSystem subsys = conn.findSubSystem(bean.getEnvName(),
            bean.getSysName(), bean.getSbsName());
        // The stage number is parsed here without a catch, so a non-numeric stgNum makes this
        // constructor throw NumberFormatException.
        Stage stage = conn.findStage(bean.getEnvName(),
            Integer.parseInt(bean.getStgNum()));
        location = new LocationDescriptor(env, system, subsys, stage);
        type =
            conn.getOrCreateType(bean.getTypeName(), env.getName(),
                stage.getSequenceNumberAsString(), system.getName());
    }

    /**
     * Builds a local element from a workspace file. The type stays null, so getTypeName falls back
     * to the file extension.
     */
    public Element(IFile file, Project prj)
    {
        project = prj;
        extension = file.getFileExtension();
        // Only the last extension is removed, e.g. "A.B.CBL" gives the name "A.B".
        name = FilenameUtils.removeExtension(file.getName());

        // setStage below is applied to the descriptor returned by the project.
        location = prj.getLocationDescriptor();
        Stage prjEntryStage = null;
        // When the entry stage is not a number, the stage stays null and the location is given a
        // null stage.
        try {
            prjEntryStage =
                prj.getConnectionObject().findStage(
                    prj.getEnvironmentName(), prj.getEntryStageAsInt());
        }
        catch (NumberFormatException e) {
            // The stage field must be empty
        }
        location.setStage(prjEntryStage);
    }

    public Element(String elementName, LocationDescriptor location, Type type,
        Project project)
    {
        this.project = project;
        this.name = elementName;
        this.type = type;
        this.location = location;
    }

    public Element(String elementName, String typeName, Project prj)
    {
        // Runs the default constructor first so extension is "" if the project has no type of that
        // name.
        this();
        project = prj;

        location = prj.getLocationDescriptor();
        Stage prjEntryStage = null;
        try {
            prjEntryStage =
                prj.getConnectionObject().findStage(
                    prj.getEnvironmentName(), prj.getEntryStageAsInt());
        }
        catch (NumberFormatException e) {
            // The stage field must be empty
        }
        location.setStage(prjEntryStage);

        type = prj.getType(typeName);
        name = elementName;
    }

    /**
     * Get the appropriated decorator to represent the status of Element
     * 
     * @return Value to represent the status decoration
     */
    public int getStatusDecor()
    {
        // Needs elementBean, so only call this on elements created from a bean. A missing generate
        // date gives 1 whatever the return code is. Otherwise RC 0 gives 0, 1 to 8 gives 2, 9 to
        // 12 gives 3, and above 12 gives 4. For example, RC "4" gives 2 and RC "16" gives 4.
        int status_decor = 4; // No Generated Code
        int ndvrRc;
        try {
            ndvrRc = Integer.parseInt(elementBean.getEndevorRC());
        }
        catch (NumberFormatException e) {
            // An RC that cannot be parsed, including null, is treated as 20, so it ends up as 4 if
            // a generate date exists.
            ndvrRc = 20;
        }

        if (elementBean.getGenerateDate() == null
            || elementBean.getGenerateDate().isEmpty()) {
            status_decor = 1; // Element has not been generated in this stage
        }
        else {
            if (ndvrRc == 0) {

                status_decor = 0; // No Error
            }
            else if (ndvrRc <= 8) {

                status_decor = 2; // Warning
            }
            else if (ndvrRc <= 12) {

                status_decor = 3; // Error
            }
            else {

                status_decor = 4; // No Generated code exists
            }
        }

        return status_decor;
    }

    public Image getStatusDecorImage()
    {

        // Status 0 has no image, so an element with no error is shown undecorated.
        switch (getStatusDecor()) {
        case 1:
            return UIPlugin.getDefault().getImage("not_generated.png");
        case 2:
            return UIPlugin.getDefault().getImage("warning.png");
        case 3:
            return UIPlugin.getDefault().getImage("error2.png");
        case 4:
            return UIPlugin.getDefault().getImage("error_fatal.png");
        default:
            return null;
        }
    }

    /**
     * Verify the status of signOut
     * 
     * @return The numeric value which represents The Sign Out Status
     */
    public int getSignoutDecor()
    {
        // The signout is matched against the connection user after trimming and ignoring case, so
        // " user1 " matches "USER1". An empty signout, which includes elements without a bean,
        // always counts as free.
        int signout_decor = 0; // Free
        Connection c = project.getConnectionObject();
        String currentuser = c.getUserName();

        if (getSignout().trim().isEmpty()) {
            signout_decor = 0; // Free
        }
        else if ((getSignout().trim().toUpperCase()).equals(currentuser.trim()
            .toUpperCase())) {
            signout_decor = 2; // By current user
        }
        else {
            signout_decor = 1; // By other user
        }
        return signout_decor;

    }

    public Image getSignoutDecorImage()
    {

        switch (getSignoutDecor()) {
        case 1:
            return UIPlugin.getDefault().getImage("signout_red2.png");
        case 2:
            return UIPlugin.getDefault().getImage("log_out_green.png");
        default:
            return null;
        }
    }

    /**
     * Verify if Package Lock status
     * 
     * @return The value to represent the backOut or Package Lock
     */
    public int getPkgLckDecor()
    {
        // A backout takes precedence over a package lock when both are set. Needs elementBean.
        int pkg_lck_decor = 0; // No backOut or PkgLock
        if (elementBean.getBackedOutO() != null) {
            pkg_lck_decor = 1; // BackOut
        }
        else if (elementBean.getPkgId() != null) {
            pkg_lck_decor = 2; // Pkg Locked
        }
        else {
            pkg_lck_decor = 0; // No backOut or PkgLock

        }
        return pkg_lck_decor;
    }

    public Image getPkgLckDecorImage()
    {

        switch (getPkgLckDecor()) {
        case 1:
            return UIPlugin.getDefault().getImage("backout.png");
        case 2:
            return UIPlugin.getDefault().getImage("lock.png");
        default:
            return null;
        }
    }

    /**
     * Verifies all situations between vvll & cmpntVvll
     * 
     * @return Value to set the icon
     */
    public int getElementNameDecor()
    {
        // Nosource "Y" takes precedence over the component icon. Any other nosource value, or
        // null, falls through.
        int element_name_decor = 3; // Element's base icon
        if (elementBean.getNosource() != null && elementBean
            .getNosource().equals("Y")) {
            element_name_decor = 1; // Element does not have a source code

        }
        else if (isUsingComponents()) {
            element_name_decor = 2; // The element is an Element/Component
                                    // combination
        }
        return element_name_decor;
    }

    public Image getElementNameDecorImage()
    {

        switch (getElementNameDecor()) {
        case 1:
            return UIPlugin.getDefault().getImage("ghost.png");
        case 2:
            return UIPlugin.getDefault().getImage("element_component.png");
        case 3:
            return UIPlugin.getDefault().getImage("small/element.png");
        default:
            return null;
        }
    }

    public boolean hasSameFullName(String searchName, String searchType)
    {
        // A null name or null type name never matches. The type itself must be non-null.
        if (name == null || type.getName() == null) {
            return false;
        }
        if (name.equals(searchName) && type.getName().equals(searchType)) {
            return true;
        }
        return false;
    }

    public boolean hasSameFullName(BaseElement searchEle)
    {
        if (name.equals(searchEle.getName()) && type.getName().equals(
            searchEle.getType().getName())) {
            return true;
        }
        return false;
    }

    @Override
    public Project getProject()
    {
        return project;
    }

    @Override
    public void setProject(Project project)
    {
        this.project = project;
    }

    public List<Component> getComponents()
    {
        return components;
    }

    public void setComponents(List<Component> components)
    {
        this.components = components;
    }

    public Element getOutOfSyncElement()
    {
        return this.outOfSyncElement;
    }

    /**
     * Searches through a list of elements in a map. If the first element with
     * the same full name found after the current one has a vvll or last level
     * date that differs from the current element's base vvll or base date, then
     * we set the outOfSyncElement to be used to add a warning to the out of date
     * element, also links to the element that caused the conflict.
     * 
     * @param listOfElementsInMap
     *            list of all elements located in the map
     */
    public void refreshOutOfSyncElement(List<Element> listOfElementsInMap)
    {
        // The previous outOfSyncElement is only cleared when this element is found and is not last
        // in the list. Otherwise the old value is kept.
        if (listOfElementsInMap == null) return;

        // We only need to search for an out of sync element
        // if the current one is not at the last stage in the map
        // Get the index of the current one, if it's the last element in the map
        // then don't bother searching through list
        int startingIndex = EndevorUtils.getIndexOfElementInList(this,
            listOfElementsInMap, true);

        if (startingIndex == -1) return;
        // is not the last element in list
        if (startingIndex != listOfElementsInMap.size() - 1) {
            outOfSyncElement = null;
            // skip the current element itself
            if (listOfElementsInMap.get(startingIndex).isSameElement(this)) {
                startingIndex++;
            }

            Iterator<Element> iterator = listOfElementsInMap.listIterator(
                startingIndex);

            Element nextElement;
            while (iterator.hasNext()) {
                // the next element is each element after the current element
                // until we find a matching one
                nextElement = iterator.next();

                // Only the first later entry with the same name and type is compared, and the
                // search stops there. For example, base VVLL "0102" against a later VVLL "0103"
                // marks it out of sync. Equal levels still mark it if the base date differs from
                // the later last-level date.
                if (nextElement.hasSameFullName(this)) {
                    if (!this.getBaseVVLL().equals(nextElement.getVvll())) {
                        this.outOfSyncElement = nextElement;
                    }
                    else if (!this.getBaseDate().equals(nextElement
                        .getElmLastLLDate())) {
                        this.outOfSyncElement = nextElement;
                    }
                    break;
                }
            }

        } // otherwise we know there is no out of synch element

    }

    public ElementJsonBean getBean()
    {
        return elementBean;
    }

    public String getFullName()
    {
        // Joins the name and type with a dot, e.g. "PROG" and type "COBOL" give "PROG.COBOL".
        return name + "." + getTypeName();
    }

    @Override
    public String getTypeName()
    {
        if (type == null) {
            return extension;
        }

        return type.getName();
    }

    @Override
    public String getSignout()
    {

        if (elementBean != null && elementBean.getSignoutId() != null) {
            return elementBean.getSignoutId();
        }
        return "";
    }

    public final String getCCID()
    {
        if (elementBean.getLastActCcid() == null) return "";

        return elementBean.getLastActCcid();
    }

    public final boolean isUsingComponents()
    {
        // Any non-null component VVLL counts, even an empty one.
        if (elementBean.getCmpntVVLL() != null) return true;

        return false;
    }

    public final boolean isNosource()
    {
        if (elementBean.getNosource() != null && elementBean.getNosource()
            .equals("Y")) {
            return true;
        }

        return false;
    }

    public final String getProcName()
    {
        if (elementBean.getProcName() == null) return "";

        return elementBean.getProcName();
    }

    public final String getProcGroupName()
    {
        if (elementBean.getProcGrpName() == null) return "";

        return elementBean.getProcGrpName();
    }

    @Override
    public String getCmpntVvll()
    {
        if (elementBean != null && elementBean.getCmpntVVLL() != null) {
            return elementBean.getCmpntVVLL();
        }
        return "";

    }

    @Override
    public boolean isGeneric()
    {
        // Elements without a bean, such as those built from files or names, are generic.
        if (elementBean == null) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isSameEndevorEntity(EndevorModelEntity entity)
    {
        // Matches on full name and location only. Levels and dates are ignored here; isSameElement
        // adds them.
        if (entity != null && entity instanceof Element) {
            Element compareElement = (Element)entity;
            if (!getFullName().equals(compareElement.getFullName())) {
                return false;
            }
            if (!location.isSameLocation(compareElement.getLocation())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public synchronized boolean isSameElement(Element element)
    {
        if (!isSameEndevorEntity(element)) {
            return false;
        }
        else {

            if (element.getVvll().equals(this.getVvll())
                && element.getElmLastLLDate()
                    .equals(this.getElmLastLLDate())
                && element.getBaseVVLL()
                    .equals(this.getBaseVVLL())
                && element.getBaseDate()
                    .equals(this.getBaseDate())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Deliberately does nothing; use updateFromElement to take over remote values.
     */
    @Override
    public final void copyEntity(EndevorModelEntity entity)
    {
        // this instance cannot make sense of being copied
    }

    /**
     * Updates this object's bean, type, location and vvll with the values
     * coming from a remote element.
     */
    public void updateFromElement(Element remoteEle)
    {
        // Shares the remote bean object rather than copying its fields. Name, extension, base
        // VVLL, base date and last-level date keep their old values.
        this.elementBean = remoteEle.elementBean;
        this.type = remoteEle.type;
        this.location = remoteEle.getLocation();
        this.vvll = remoteEle.vvll;
    }

    /**
     * Takes in a list of Types and updates it's reference to the Type based on
     * it's name
     * 
     * @param typesList
     *            list of types
     */
    public void updateTypeFromList(List<Type> typesList)
    {
        // No break, so with duplicate names the last match wins. When nothing matches, the type is
        // left unchanged.
        for (Type typeFromList : typesList) {
            if (typeFromList.getName().equals(this.getTypeName())) {
                this.type = typeFromList;
            }
        }
    }

    /**
     * Sets the stage of the element.
     * 
     * @param stg
     *            Stage to set
     */
    public void setStage(Stage stg)
    {
        this.location.setStage(stg);
    }
}
