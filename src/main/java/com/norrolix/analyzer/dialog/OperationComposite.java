/*
 * Builds a scrollable grid of operation checkboxes, each paired with a read-only combo offering
 * ALL, SUCCESSFUL or FAIL. The rows are grouped in AuditRuleDialog.GROUP_NAMES order, with a
 * separator line before each non-empty group. reset discards the previous grid and rebuilds it,
 * pre-checking operations whose code appears in the selected list. itemMap ties each
 * checkbox/combo pair to its operation, and getSelectOptList reads checked rows back through it.
 * An optional select-all button toggles every row.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.common.i18n.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class OperationComposite extends ScrolledComposite {

	private Composite curComp;
	
	private StackLayout sl;
	
	/**
	 * These templates are copied for each control, because SWT layout data must not be shared
	 * between controls.
	 */
	private GridData gdBtn = new GridData(SWT.FILL, SWT.FILL, true, false);
	
	private GridData gdCmb = new GridData(SWT.FILL, SWT.TOP, false, false);
	
	private Button selectAllBtn;
	
	private boolean showAllBtn = false;

	/**
	 * Null after a reset with no operations. Keys use identity hashing, so iteration follows
	 * HashMap order rather than display order.
	 */
	private HashMap<OptItem, dbOptListItem> itemMap;
	
	/**
	 * The combo items are set from this array, so a combo's selection index maps straight back
	 * into it.
	 */
	private final String[] sqlWhenever = {"ALL", "SUCCESSFUL", "FAIL"};
	
	
	public OperationComposite(Composite parent, int style){
		this(parent, style, false);
	}
	
	public OperationComposite(Composite parent, int style, boolean showAllBtn) {
		super(parent, style|SWT.H_SCROLL|SWT.V_SCROLL);
		sl = new StackLayout();
		setLayout(sl);	
		this.showAllBtn = showAllBtn;
	}
	
	public void reset(List<dbOptListItem> optList, List<dbOptListItem> selOptList){
		// Disposes the previous grid before building a new one, so repeated resets do not pile up
		// controls.
		if(this.curComp != null)
			this.curComp.dispose();
		this.curComp = new Composite(OperationComposite.this, SWT.FILL);
		GridLayout gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.curComp.setLayout(gl);
		if(optList == null || optList.size() == 0){
			this.itemMap = null;
		}else{
			this.itemMap = new HashMap<OptItem, dbOptListItem>();
			createButton(optList, selOptList);
			if(this.showAllBtn){
				Composite btnComp = new Composite(this.curComp, SWT.FILL);
				GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
				gd.horizontalSpan = 4;
				btnComp.setLayoutData(gd);
				gl = new GridLayout(2, false);
				gl.marginHeight = 0;
				gl.marginWidth = 0;
				btnComp.setLayout(gl);
				Label vLabel = new Label(btnComp, SWT.NONE);
				gd = new GridData(SWT.FILL, SWT.FILL, true, false);
				vLabel.setLayoutData(gd);
				selectAllBtn = new Button(btnComp, SWT.PUSH);
				selectAllBtn.setText(Messages.getMessage("Analyzer.OperationComposite.SelectAllBtn.Text"));
				
				selectAllBtn.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// If every row is already checked, all rows are unchecked and their combos
						// disabled. Otherwise all rows are checked and enabled. The button only
						// exists when itemMap is non-null.
						Set<OptItem> keys = itemMap.keySet();
						boolean allItemChecked = true;
						for(OptItem item : keys){
							if(!item.getBtn().getSelection()){
								allItemChecked = false;
								break;
							}
						}
						if(allItemChecked){
							for(OptItem item : keys){
								item.getBtn().setSelection(false);
								item.getCmb().setEnabled(false);
							}
						}else{
							for(OptItem item : keys){
								item.getBtn().setSelection(true);
								item.getCmb().setEnabled(true);
							}
						}
					}
					
				});
			}
			
		}
		this.sl.topControl = this.curComp;
		this.setContent(curComp);
		this.setExpandHorizontal(true);
		this.setExpandVertical(true);
		// Uses the content's preferred size as the minimum, so scrollbars appear when the panel is
		// smaller than the grid.
		this.setMinSize(curComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		this.layout();
	}

	private void createButton(List<dbOptListItem> optList,
									List<dbOptListItem> selOptList) {
		String []gNames = AuditRuleDialog.GROUP_NAMES;
		Map<String, List<dbOptListItem>> itemGroupMap = getItemGroup(optList);
		List<dbOptListItem> itemGroup = null;
		for (int i = 0; i < gNames.length; i++) {
			// getItemGroup stores a list, possibly empty, for every group name, so this lookup
			// finds one for each name. Empty groups get no separator.
			itemGroup = itemGroupMap.get(gNames[i]);
			if (itemGroup.size() == 0) {
				continue;
			}
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			// 每个分组前加一条分隔线
			Label ls = new Label(curComp, SWT.SEPARATOR | SWT.HORIZONTAL);
			ls.setLayoutData(gd);
			for(dbOptListItem opt : itemGroup){
				// The matching selected operation, if any, checks the box and supplies the combo's
				// initial value. Otherwise the combo starts at ALL.
				dbOptListItem orgOpt = contains(opt, selOptList);
				OptItem item = new OptItem();
				Button btn = new Button(curComp, SWT.CHECK);
				btn.setText(opt.getDBOpt().getName());
				btn.setLayoutData(GridDataFactory.copyData(gdBtn));
				if(orgOpt != null)
					btn.setSelection(true);
				btn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Keeps the combo usable only while its checkbox is checked.
						item.getCmb().setEnabled(item.getBtn().getSelection());
					}
				});
				item.setBtn(btn);
				Combo cmb = new Combo(curComp, SWT.READ_ONLY | SWT.BORDER);
				cmb.setItems(sqlWhenever);
				cmb.setLayoutData(GridDataFactory.copyData(gdCmb));
				if(orgOpt != null)
					cmb.select(cmb.indexOf(orgOpt.getDBOpt().getWhenever()));
				else
					cmb.select(0);
				cmb.setEnabled(btn.getSelection());
				item.setCmb(cmb);
				itemMap.put(item, opt);
			}
					
		}
	}

	private Map<String, List<dbOptListItem>> getItemGroup(
			List<dbOptListItem> optList) {
		// Group names match ignoring case. An operation whose group matches none of GROUP_NAMES
		// gets no row.
		Map<String, List<dbOptListItem>> retMap = new HashMap<String, List<dbOptListItem>>();
		String []gNames = AuditRuleDialog.GROUP_NAMES;
		
		for (int i = 0; i < gNames.length; i++) {
			String gName = gNames[i];

			List<dbOptListItem> tempList = new ArrayList<dbOptListItem>();
			for (dbOptListItem opt : optList) {
				if (opt.getGroupName().equalsIgnoreCase(gName)) {
					tempList.add(opt);
				}
			}
			tempList = reSortGroup(tempList);
			retMap.put(gName, tempList);
		}		
		return retMap;
	}

	/**
	 * 名称含 create 的项排到前面, 最后一个名称含 drop 的项排到最后.
	 */
	private List<dbOptListItem> reSortGroup(List<dbOptListItem> gList) {
		// Inserting at index 0 reverses the create items. For example, [a, create_x, b, create_y,
		// drop_z, c] becomes [create_y, create_x, a, b, drop_z, c], and then drop_z moves to the
		// end.
		List<dbOptListItem> retGroupList = new ArrayList<dbOptListItem>();
		String[] ht = {"create", "drop"};
		for (dbOptListItem opt : gList) {
			if (opt.getDBOpt().getName().toLowerCase().contains(ht[0])) {
				retGroupList.add(0, opt);
			} else {
				retGroupList.add(opt);
			}
		}
		
		dbOptListItem tmp = null;
		for (dbOptListItem opt : retGroupList) {
			if (opt.getDBOpt().getName().toLowerCase().contains(ht[1])) {
				tmp = opt;
			}
		}
		if (tmp != null) {
			retGroupList.remove(tmp);
			retGroupList.add(tmp);
		}	
		return retGroupList;
	}
	
	private dbOptListItem contains(dbOptListItem opt, List<dbOptListItem> optList){
		// A null list means nothing is preselected. Operations match on the int value of their
		// codes, and the first match wins.
		if(optList == null)
			return null;
		for(dbOptListItem topt : optList){
			if(topt.getDBOpt().getCode().intValue() == opt.getDBOpt().getCode().intValue()){
				return topt;
			}
		}		
		return null;
	}
	
	public List<dbOptListItem> getSelectOptList(){
		List<dbOptListItem> optList = new ArrayList<dbOptListItem>();
		if(itemMap != null){
			Set<OptItem> keys = itemMap.keySet();
			for(OptItem item : keys){
				if(item.getBtn().getSelection()){
					dbOptListItem opt = itemMap.get(item);
					// Writes the combo choice into the operation object itself, which belongs to
					// the list that was passed to reset.
					opt.getDBOpt().setWhenever(this.sqlWhenever[item.getCmb().getSelectionIndex()]);
					optList.add(opt);
				}
			}
			return optList;
		}else{
			return optList;
		}
	}
	
	/**
	 * Holds one row's checkbox and combo. It serves as an itemMap key with identity equality.
	 */
	class OptItem{
		
		private Button btn;
		
		private Combo cmb;

		public Button getBtn() {
			return btn;
		}

		public void setBtn(Button btn) {
			this.btn = btn;
		}

		public Combo getCmb() {
			return cmb;
		}

		public void setCmb(Combo cmb) {
			this.cmb = cmb;
		}
		
	}
}
