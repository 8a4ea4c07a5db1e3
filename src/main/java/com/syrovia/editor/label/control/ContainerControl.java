/*
 * Holds an ordered list of child objects and applies most control operations to this control and
 * then to each child: state dispatch, dirty flags, commits, environment and internal-state marks,
 * date-time updates and movement locks. Nested containers are reached through their own overrides.
 * Drawing walks children in list order, so later children paint over earlier ones, while hit
 * testing walks them in reverse and keeps the smallest hit. Adding, inserting, loading and
 * removing children keep each BaseControl's parent link pointing at this container, and removal
 * also drops the child from the selection manager. The inner ChildList serializes the children and
 * replays recorded change events back onto the container.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.syrovia.common.ObjectUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider.ChangedType;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.manager.SelectionManager;

import binding.Bindings;
import layout.LayoutInfo;
import app.serial.ChangeEvent;
import app.serial.ChildListener;
import app.serial.PropertyDef;
import app.serial.TagList;
import app.serial.RecordListener;
import app.serial.XmlDocs;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * The Iterable is raw and yields the child objects, which need not all be BaseControl instances,
 * so every loop here checks the type before casting.
 */
public abstract class ContainerControl extends BaseControl implements Iterable {

    /**
     * Index 0 is drawn first and the last index is drawn on top; entries may be objects that are
     * not controls.
     */
    protected final ChildList children;

    public ContainerControl(LabelParams params, String tagName) {
        // Uses an initial capacity of 2.
        this(params, tagName, 2);
    }

    public ContainerControl(LabelParams params, String tagName, int initialCapacity) {
        super(params);
        // The tag name becomes the XML element name that addUnknownTag matches in order to load
        // children.
        children = new ChildList(tagName, initialCapacity);
    }

    @Override
    public boolean dispatchState(int state) {
        // Super runs first, then every BaseControl child gets the state; a true from one child
        // does not stop the rest from being visited.
        boolean ret = super.dispatchState(state);
        for (Object obj : children) {
            if (obj instanceof BaseControl && ((BaseControl) obj).dispatchState(state)) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean acceptsChildren() {
        return true;
    }

    /**
     * The name comparison ignores case, and a matching tag is loaded only while the list is still
     * empty, so a second matching tag or any other name falls through to super.
     */
    @Override
    public void addUnknownTag(DzTagObject tag) {
        // 标签名与子控件列表匹配时加载子控件
        if (!tag.name.equalsIgnoreCase(children.getTagName()) || !tryLoadChildren(tag, children)) {
            super.addUnknownTag(tag);
        }
    }

    /**
     * Depth-first search: a nested container is searched recursively, and any child implementing
     * DateTimeBinding is asked directly; the first true ends the walk, and an empty container
     * gives false.
     */
    public boolean hasMatchingChild(boolean isBase) {
        for (Object obj : children) {
            if (obj instanceof ContainerControl) {
                if (((ContainerControl) obj).hasMatchingChild(isBase)) {
                    return true;
                }
            }
            if (obj instanceof Bindings.DateTimeBinding) {
                if (((Bindings.DateTimeBinding) obj).hasMatchingChild(isBase)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setDirty(boolean dirty) {
        // Children get the new flag before this control's own flag is set by super.
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                ((BaseControl) obj).setDirty(dirty);
            }
        }
        super.setDirty(dirty);
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Every child steps, as a serial number does; the result is true if any of them moved.
        boolean ret = super.isIndexSelectable(index);
        for (Object obj : children) {
            if (obj instanceof BaseControl && ((BaseControl) obj).isIndexSelectable(index)) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean addChild(Object child) {
        // Null is rejected before the list changes; otherwise the parent link is set and the child
        // is appended, so it draws above the existing children.
        if (child == null) {
            return false;
        } else {
            if (child instanceof BaseControl) {
                ((BaseControl) child).parent = this;
            }
            children.append(child);
            return true;
        }
    }

    @Override
    protected void onDraw(DrawContext ctx) {
        // Own content first, then children painted over it.
        super.onDraw(ctx);
        drawChildren(ctx);
    }

    @Override
    public LayoutInfo getLayoutInfo() {
        // Delegates to getChildBounds over visible children only; that method starts from
        // super.getLayoutInfo(), so this override is never called back into.
        return getChildBounds(true);
    }

    @Override
    protected void drawOverlays(DrawContext ctx) {
        super.drawOverlays(ctx);
        drawChildrenWithOverlays(ctx);
    }

    @Override
    protected boolean hasOverlay() {
        // True if this control or any visible child reports an overlay; hidden children are
        // ignored even if they have one.
        if (super.hasOverlay()) {
            return true;
        }
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                BaseControl c = (BaseControl) obj;
                if (c.getVisibility() == Visibility.Visible && c.hasOverlay()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean commitIfNeeded() {
        // Every child is committed even after one returns true; super sits on the left of the
        // final expression, so it also runs whatever ret holds.
        boolean ret = false;
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                if (((BaseControl) obj).commitIfNeeded()) {
                    ret = true;
                }
            }
        }
        return super.commitIfNeeded() || ret;
    }

    protected void drawChildren(DrawContext ctx) {
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                BaseControl c = (BaseControl) obj;
                // The mirror flag and index from the context are pushed to every BaseControl
                // child, hidden ones included, before the visibility check.
                c.setIsMirror(ctx.flag);
                c.setIndexOfMirror(ctx.value);
                // When the result is Print, children whose isPrinting() is false are skipped; for
                // any other result every visible child is drawn.
                if (c.getVisibility() == Visibility.Visible && (ctx.result != DrawResult.Print || c.isPrinting())) {
                    drawChild(c, ctx.canvas, ctx.result);
                }
            }
        }
    }

    protected BaseControl hitTestChild(BaseControl c, HitTestPosition result, float x, float y, Map metaStates) {
        // Returns null unless the child reports movement locked; otherwise the drag is applied at
        // (x, y) with the given meta states.
        if (!c.isMovementLocked()) {
            return null;
        }
        return applyDrag(result, x, y, metaStates);
    }

    protected BaseControl.HitTestResult hitTestControl(BaseControl c, PointF pt) {
        return c.hitTest(pt);
    }

    protected void drawChild(BaseControl c, Canvas cv, DrawResult result) {
        // Called by drawChildren for each child that passes the visibility and print filters;
        // subclasses can override it to change how one child is drawn.
        c.draw(cv, result);
    }

    protected void drawChildrenWithOverlays(DrawContext ctx) {
        // Pending changes are committed before any overlay is drawn.
        commitPending();
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                BaseControl c = (BaseControl) obj;
                // First pass covers visible children whose hasSelection() is false; the others are
                // left to the second pass, so their overlays land above the rest.
                if (c.getVisibility() == Visibility.Visible && !c.hasSelection()) {
                    c.drawOverlay(ctx.canvas, ctx.result);
                }
            }
        }
        // The selection list can hold controls from other containers, so the parent check below
        // keeps only this container's own children.
        TagList tags = getSelectedList();
        // 反向遍历，绘制属于本容器的控件
        for (int i = tags.size() - 1; i >= 0; --i) {
            Object obj = tags.get(i);
            if (obj instanceof BaseControl) {
                BaseControl c = (BaseControl) obj;
                if (c.parent == this) {
                    c.drawOverlay(ctx.canvas, ctx.result);
                }
            }
        }
    }

    @Override
    public BaseControl.HitTestResult hitTest(PointF pt) {
        // Pending changes are committed before any child is tested.
        commitPending();
        int size = children.size();
        // 反向遍历，取面积最小的命中结果
        BaseControl.HitTestResult minimum = null;
        float minimumArea = Float.MAX_VALUE;
        // The comparison is strict, so on a tie the hit found first in this reverse walk, the
        // higher index, is kept. Example: area 100 at index 3 and area 40 at index 1 returns index
        // 1; two hits of area 40 at indexes 3 and 1 return index 3.
        for (int i = size - 1; i >= 0; --i) {
            Object obj = children.get(i);
            if (obj instanceof BaseControl) {
                BaseControl c = (BaseControl) obj;
                if (c.getVisibility() == Visibility.Visible) {
                    BaseControl.HitTestResult result = hitTestControl(c, pt);
                    // Null results and Outside positions both count as misses; the area comes from
                    // result.control, which for a nested container can be a descendant rather than
                    // c.
                    if (result != null && result.position != HitTestPosition.Outside) {
                        float area = result.control.getArea();
                        if (minimumArea > area) {
                            minimum = result;
                            minimumArea = area;
                        }
                    }
                }
            }
        }
        if (minimum != null) {
            return minimum;
        }
        // No child was hit, so this control's own test decides.
        return super.hitTest(pt);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object getChild(int index) {
        return children.get(index);
    }

    public ChildList getChildList() {
        // Returns the field itself; changes made through it skip the parent and selection handling
        // done by addChild and removeChild.
        return children;
    }

    @Override
    public Iterator iterator() {
        return children.iterator();
    }

    /**
     * 获取子控件中的顶层控件
     *
     * @return 顶层控件
     */
    public BaseControl getFirstChild() {
        // Returns the BaseControl at the lowest index, skipping other entries; null when there is
        // none.
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                return (BaseControl) obj;
            }
        }
        return null;
    }

    public BaseControl getTopChild() {
        // Starts at the last index and walks down, so it returns the BaseControl drawn last; null
        // when there is none.
        for (int i = children.size(); i-- > 0; ) {
            Object obj = children.get(i);
            if (obj instanceof BaseControl) {
                return (BaseControl) obj;
            }
        }
        return null;
    }

    /**
     * 获取自身及子控件中 b 值最大的布局信息
     *
     * @param visibleOnly 仅遍历可视的控件
     * @return 布局信息
     */
    public LayoutInfo getChildBounds(boolean visibleOnly) {
        // Starts from this control's own info and replaces it with any child info whose total is
        // larger, so ties keep the earlier one. Example: own total 10 and children with 25 and 18
        // give the child with 25. A null own info is replaced by the first non-null child info.
        LayoutInfo ret = super.getLayoutInfo();
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                BaseControl c = (BaseControl) obj;
                if (visibleOnly && c.getVisibility() != Visibility.Visible) {
                    continue;
                }
                LayoutInfo info = c.getLayoutInfo();
                if (info != null && (ret == null || info.total > ret.total)) {
                    ret = info;
                }
            }
        }
        return ret;
    }

    public int indexOfChild(Object child) {
        return children.indexOf(child);
    }

    public final boolean insertChild(int index, Object child) {
        // Same null rule and parent link as addChild, but at a given index; range checking of the
        // index is left to ChildList.insert.
        if (child == null) {
            return false;
        } else {
            if (child instanceof BaseControl) {
                ((BaseControl) child).parent = this;
            }
            children.insert(index, child);
            return true;
        }
    }

    public int getMaxChildCount() {
        return 16;
    }

    public boolean removeChildAt(int index) {
        // Out-of-range indexes return false without touching the list.
        if (index < 0 || index >= children.size()) {
            return false;
        }
        // The child is read before removal so that its selection can be dropped and its parent
        // link cleared once it is out of the list.
        Object child = children.get(index);
        if (!children.removeAt(index)) {
            return false;
        }
        if (child instanceof BaseControl) {
            BaseControl c = (BaseControl) child;
            getSelectionManager().deselectControl(c);
            c.parent = null;
        }
        return true;
    }

    public boolean removeChild(Object child) {
        if (child == null) {
            return false;
        }
        // If the object is not in the list, false is returned and nothing else changes.
        if (!children.remove(child)) {
            return false;
        }
        if (child instanceof BaseControl) {
            BaseControl c = (BaseControl) child;
            getSelectionManager().deselectControl(c);
            c.parent = null;
        }
        return true;
    }

    @Override
    protected void markEnvironmentChanged(PropertyDef property) {
        super.markEnvironmentChanged(property);
        // Each child's own override carries the mark further down to its descendants.
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                ((BaseControl) obj).markEnvironmentChanged(property);
            }
        }
    }

    public void clearChildren() {
        // Only parent links are reset here before the list is emptied.
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                (( BaseControl) obj).parent = null;
            }
        }
        children.clear();
    }

    protected Object createChild(DzTagObject tag, XmlDocs.CreatorContext creatorContext) {
        return XmlDocs.createFromTag(tag, creatorContext);
    }

    protected void writeChildren(XmlSerializer serializer, String namespace, ChildList children) throws IOException {
        children.writeXml(serializer, namespace);
    }

    protected boolean tryLoadChildren(DzTagObject tag, ChildList children) {
        // Loads only into an empty list; with existing children it returns false, and
        // addUnknownTag then passes the tag to super.
        if (!children.isEmpty()) {
            return false;
        }
        children.loadChildren(tag, getManager());
        return true;
    }

    public int countChildren(boolean isMovementLocked) {
        int count = 0;
        // Returns 0 without walking children when isFlagSet0xc() is true.
        if (isFlagSet0xc()) {
            return count;
        }
        // A nested container adds the count from its own subtree and then, being a BaseControl
        // too, counts once more if its setLockMovement returns true. Example: a container whose
        // two children and whose own call all return true adds 3.
        for (Object obj : children) {
            if (obj instanceof ContainerControl) {
                count += ((ContainerControl) obj).countChildren(isMovementLocked);
            }
            if (obj instanceof BaseControl) {
                if (((BaseControl) obj).setLockMovement(isMovementLocked)) {
                    ++count;
                }
            }
        }
        return count;
    }

    public boolean updateAllDateTime(Date date, boolean dateTimeKey, boolean hasParams) {
        boolean changed = false;
        // The container itself is updated first when it implements DateTimeBinding.
        if (this instanceof Bindings.DateTimeBinding) {
            changed = ((Bindings.DateTimeBinding) this).updateDateTime(date, dateTimeKey, hasParams);
        }
        for (Object obj : children) {
            // Container children go through this method recursively, which updates a container
            // that is also a binding inside its own call; the else-if keeps it from being updated
            // a second time. Every child is visited even after a change.
            if (obj instanceof ContainerControl) {
                if (((ContainerControl) obj).updateAllDateTime(date, dateTimeKey, hasParams)) {
                    changed = true;
                }
            } else if (obj instanceof Bindings.DateTimeBinding) {
                if (((Bindings.DateTimeBinding) obj).updateDateTime(date, dateTimeKey, hasParams)) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onAttach(RecordListener listener) {
        super.onAttach(listener);
        // Only ChildListener instances are passed on to the list; attaching goes to super before
        // the children, and onDetach does the reverse.
        if (listener instanceof ChildListener) {
            children.onAttach(listener);
        }
    }

    @Override
    protected void notifyChanged(PropertyDef property, Object oldValue, Object newValue, ChangedType type) {
        // Changes to childInfoKey are folded into pendingState: the first one is recorded, and if
        // a different property is already pending it collapses to multipleKey.
        if (property == childInfoKey) {
            if (pendingState == null) {
                pendingState = property;
            } else if (pendingState != property) {
                pendingState = multipleKey;
            }
        } else if (property.isReadOnly()) {
            markEnvironmentChanged(property);
        }
        super.notifyChanged(property, oldValue, newValue, type);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onDetach(RecordListener listener) {
        if (listener instanceof ChildListener) {
            children.onDetach(listener);
        }
        super.onDetach(listener);
    }

    @Override
    protected void writeTags(XmlSerializer serializer, String namespace) throws IOException {
        // Children are serialized before this control's own tags.
        writeChildren(serializer, namespace, children);
        super.writeTags(serializer, namespace);
    }

    @Override
    public void markInternalState() {
        super.markInternalState();
        for (Object obj : children) {
            if (obj instanceof BaseControl) {
                ((BaseControl) obj).markInternalState();
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", Children " + children.size();
    }

    /**
     * Inner, non-static class, so conversions and replayed events can reach the owning container.
     */
    public class ChildList extends TagList {

        public ChildList(String tagName, int initialCapacity) {
            super(tagName, initialCapacity);
        }

        @Override
        public Object convertTag(DzTagObject tag, XmlDocs.CreatorContext creatorContext) {
            // Each created object gets the owning container as parent before it is stored,
            // matching addChild.
            Object ret = createChild(tag, creatorContext);
            if (ret instanceof BaseControl) {
                ((BaseControl) ret).parent = ContainerControl.this;
            }
            return ret;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void notifyListeners(ChangeEvent evt, boolean deleted) {
            // Null events and events whose source is not this list are ignored.
            if (evt == null || !equals(evt.source)) {
                return;
            }
            // The deleted flag inverts the event: when true, Set removes the recorded child and
            // Clear re-inserts it; when false the roles swap. Each branch first checks whether the
            // slot at evt.code already holds evt.value, so an event that is already in effect
            // leaves the list unchanged.
            if (deleted) {
                switch (evt.changeType) {
                    case Set:
                        if ((evt.code >= 0 && evt.code < size()) && ObjectUtils.equalsNullSafe(ContainerControl.this.getChild(evt.code), evt.value)) {
                            ContainerControl.this.removeChildAt(evt.code);
                        }
                        break;
                    case Clear:
                        if ((evt.code < 0 || evt.code >= size()) || !ObjectUtils.equalsNullSafe(ContainerControl.this.getChild(evt.code), evt.value)) {
                            // insertChild sets the parent link again for the restored child.
                            ContainerControl.this.insertChild(evt.code, evt.value);
                            // 子控件被恢复时需要重新维护有效选区
                            if (evt.value instanceof ContainerControl) {
                                // Every direct child of a restored container is deselected in its
                                // selection manager; deeper descendants are not visited.
                                ContainerControl container = (ContainerControl) evt.value;
                                SelectionManager sm = container.getSelectionManager();
                                if (sm != null) {
                                    for (int i = 0; i < container.getChildCount(); ++i) {
                                        Object c = container.getChild(i);
                                        if (c instanceof BaseControl) {
                                            sm.deselectControl((BaseControl) c);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            } else {
                switch (evt.changeType) {
                    case Set:
                        if ((evt.code < 0 || evt.code >= size()) || !ObjectUtils.equalsNullSafe(ContainerControl.this.getChild(evt.code), evt.value)) {
                            // Same re-insert and deselect as the Clear branch used when deleted is
                            // true.
                            ContainerControl.this.insertChild(evt.code, evt.value);
                            // 子控件被恢复时需要重新维护有效选区
                            if (evt.value instanceof ContainerControl) {
                                ContainerControl container = (ContainerControl) evt.value;
                                SelectionManager sm = container.getSelectionManager();
                                if (sm != null) {
                                    for (int i = 0; i < container.getChildCount(); ++i) {
                                        Object c = container.getChild(i);
                                        if (c instanceof BaseControl) {
                                            sm.deselectControl((BaseControl) c);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case Clear:
                        if ((evt.code >= 0 && evt.code < size()) && ObjectUtils.equalsNullSafe(ContainerControl.this.getChild(evt.code), evt.value)) {
                            // Removal goes through removeChildAt, so the parent link and the
                            // selection are cleared as well.
                            ContainerControl.this.removeChildAt(evt.code);
                        }
                        break;
                }
            }
        }

    }

}
