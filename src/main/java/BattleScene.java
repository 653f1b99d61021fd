/**
 * Builds and runs a list screen from a per-language DataTable: each table slot becomes either a
 * plain row showing one sprite or, when its flag is exactly 1, a row holding a sub-menu of
 * labelled entries whose text scrolls. loadResource creates the label template, the table data and
 * the ScrollPanel, and update then calls buildLayout, which fills this.items with widgets taken
 * from the resource stream and re-parents them. dispose undoes that re-parenting before clearing
 * the table. Selecting a row sends handleEvent through pickAction to applyChoice for flagged slots
 * or to showChoice for plain ones; showChoice fills the detail texts and rebuilds action menu 3
 * from AudioManager status checks. AudioManager's trialActive and fullActive flags are raised only
 * around those checks and lowered right after.
 */
public final class BattleScene extends ItemListScreen
{
	/**
	 * Scroller for the detail panel (resource entry 11): buildLayout moves the panel into it,
	 * showChoice restarts it per selection, and dispose puts the panel back under root entry 0.
	 */
	public MovingPlatform window = new MovingPlatform();
	/**
	 * Label template copied in buildLayout from the first entry of resource sub-menu 17; copyPanel
	 * clones its bounds, alignment, layout and upper-cased text into every entry it adds.
	 */
	public MessageView panel2;

	// Appends the context and language query parameters to the given address
	private ShortText buildUrl(ShortText baseUrl)
	{
		AudioManager inst = AudioManager.current();
		ShortText ctx = new ShortText(TextUtil2.toBuffer("&"));
		ShortText eq  = new ShortText(TextUtil2.toBuffer("="));
		// Character 63 is '?', so an address that already has a query string gets the parameters
		// joined with '&'; otherwise '?' starts one, giving for example
		// "a?b&ctx=<title>&lng=<code>" or "a?ctx=<title>&lng=<code>".
		if (baseUrl.indexOf((short) 63) >= 0)
		{
			baseUrl.appendAll(ctx);
		}
		else
		{
			baseUrl.appendAll(TextUtil2.toBuffer("?"));
		}
		baseUrl.appendAll(TextUtil2.toBuffer("ctx"));
		baseUrl.appendAll(eq);
		baseUrl.appendAll(inst.titleText);
		baseUrl.appendAll(ctx);
		// The index returned for the current language selects the code in languageISOCodes, so it
		// must fall inside that array.
		int lang = DataTable.findIndex(PrefsCodec.getLanguage());
		baseUrl.appendAll(TextUtil2.toBuffer("lng"));
		baseUrl.appendAll(eq);
		baseUrl.appendString(ChunkedTextLoader.languageISOCodes[lang]);
		// The text passed in is extended in place and the same object is returned, so callers hand
		// table texts straight to AudioManager.
		return baseUrl;
	}
	/**
	 * Per-language slot table (flag, title, hint, subtitle, addresses, images, and per-entry
	 * labels and frames); it is loaded in loadResource and cleared in dispose.
	 */
	public DataTable state3;
	/**
	 * X of the detail panel's first child, recorded in buildLayout; showChoice places the
	 * scroller's wrap point relative to it.
	 */
	public short centerX;
	/**
	 * Group from resource entry 6, attached to a sub-menu's target by buildLayout and applyChoice.
	 */
	public DisplayGroup stage;
	/**
	 * Created in loadResource and released and nulled in dispose; handleEvent forwards sub-menu
	 * changes to it only while it exists.
	 */
	public ScrollPanel log;

	/**
	 * Centres the row's target on the width of the item at index, sets its y from resource int 14,
	 * and lines every item up inside it.
	 */
	private void layoutRow(Menu row, int index)
	{
		StreamReader sr = this.resource;
		DisplayGroup rt = row.target;
		FocusWidget fw = row.itemAt(index);
		// Half the spare width becomes the x offset: a row 240 wide with an item 200 wide puts the
		// target at x 20.
		short y = (short) (row.width - fw.width);
		rt.setPosition((short) (y / 2), (short) sr.getInt(14));
		rt.setSize(fw.width, fw.height);
		int count = row.itemCount();
		DisplayGroup bg = DisplayGroup.fromObject(sr.getValue(15));
		// With two or more items, the two children of resource group 15 become the previous and
		// next arrows; with a single item that group is hidden instead.
		if (count > 1)
		{
			FocusWidget btn1 = (FocusWidget) bg.childAt(0);
			FocusWidget btn2 = (FocusWidget) bg.childAt(1);
			boolean swap = false;
			// If the app's focused screen lies inside this row, focus is taken off it while the
			// arrows and target are reassigned and then handed back to the row.
			if (row.contains(AppContext.instance().screen))
			{
				swap = true;
				AppContext.instance().requestFocus();
			}
			row.nextArrow = btn2;
			row.prevArrow = btn1;
			row.target = rt;
			if (swap)
				row.requestFocus();
		}
		else
		{
			bg.setVisible(false);
		}
		// Every item is placed using the width and y of the item at index, so items sit side by
		// side at equal steps; a width of 80 gives x 0, 80, 160.
		int offset = 0;
		for (int i = 0; i < count; i++)
		{
			FocusWidget fw2 = row.itemAt(i);
			fw2.setParent(rt);
			fw2.setPosition((short) offset, fw.y);
			offset += fw.width;
			// A MessageView first child is centred vertically inside that item height.
			if (fw2.childAt(0) instanceof MessageView)
			{
				MessageView label = (MessageView) fw2.childAt(0);
				label.setPosition(label.x, (short) ((fw.height - label.height) / 2));
			}
		}
	}

	/**
	 * Must run before update, because buildLayout reads the panel2, state3 and log objects created
	 * here; the table is loaded for the current language.
	 */
	public final void loadResource()
	{
		super.loadResource();
		this.panel2 = new MessageView();
		short path = PrefsCodec.getLanguage();
		this.state3.load(path, 12);
		this.log = new ScrollPanel();
		this.log.loadResources();
	}

	/**
	 * A slot is grouped, with a sub-menu row, only when its flag equals 1; any other value makes
	 * it a plain row.
	 */
	private boolean hasFlag2(int index)
	{
		return this.state3.getFlag(index) == 1;
	}

	private int getCount(int index)
	{
		return this.state3.getItemCount(index);
	}

	private int getSlotCount()
	{
		return this.state3.count;
	}

	/**
	 * Walks the slots in the same order as buildLayout, so idx picks the same resource entries 17,
	 * 18, and so on, and flagged slots beyond the column limit from int 13 are skipped just as
	 * they were when built.
	 */
	@Override
	public final void dispose()
	{
		int total = getSlotCount();
		int idx = 0;
		int maxCol = this.resource.getInt(13);
		for (int i = 0; i < total; i++)
		{
			// Each entry's children are expected in the order buildLayout left them: swatch at 0,
			// scroller at 1, sprite group at 2.
			if (idx < maxCol && hasFlag2(i))
			{
				FocusWidget rt = FocusWidget.cast(this.resource.getValue(17 + idx));
				Menu subMenu = (Menu) rt.childAt(0);
				int n = subMenu.itemCount();
				for (int j = 0; j < n; j++)
				{
					DisplayGroup entry = (DisplayGroup) subMenu.itemAt(j);
					MovingPlatform wnd = (MovingPlatform) entry.childAt(1);
					wnd.reset();
					Body panel = wnd.childAt(0);
					// The first entry belongs to the resource, so only its label is moved back
					// from the scroller onto the entry; entries created in buildLayout have all
					// their parts detached.
					if (j == 0)
					{
						panel.setParent(entry);
						wnd.setParent(null);
					}
					else
					{
						ColorSprite pv = (ColorSprite) entry.childAt(0);
						DisplayGroup sprRoot = (DisplayGroup) entry.childAt(2);
						SpriteItem spr = (SpriteItem) sprRoot.childAt(0);
						pv.setParent(null);
						spr.setParent(null);
						sprRoot.setParent(null);
						panel.setParent(null);
						wnd.setParent(null);
					}
				}
				idx++;
			}
		}
		// Puts the detail panel back under root entry 0 before the scroller that held it is
		// detached.
		this.window.reset();
		DisplayGroup root = DisplayGroup.fromObject(this.resource.getValue(0));
		FocusWidget frontPanel = FocusWidget.cast(this.resource.getValue(11));
		frontPanel.setParent(root);
		this.window.setParent(null);
		// panel2 and log are nulled once released, so these steps are skipped if dispose runs
		// again.
		if (this.panel2 != null)
		{
			this.panel2.setParent(null);
			this.panel2 = null;
		}
		super.dispose();
		this.state3.clear();
		this.stage = null;
		if (this.log != null)
		{
			this.log.release();
			this.log = null;
		}
	}

	/**
	 * Soft key modes are set first, then the whole list is rebuilt from state3.
	 */
	@Override
	public final void update()
	{
		super.update();
		this.leftSoftKey.setMode(0, -10);
		this.rightSoftKey.setMode(1, -12);
		buildLayout();
	}

	/**
	 * Id 0 always goes to the superclass unchanged. On a plain slot, -57 or the pivot of widget 4
	 * or 5 is redirected to the pivot of the item selected in action menu 3. On a flagged slot,
	 * -57 or the selected entry's pivot first refreshes that pivot from checkFullStatus. Any other
	 * id passes through.
	 */
	@Override
	public final boolean checkAvailable(int id)
	{
		boolean result = false;
		AudioManager inst = AudioManager.current();
		FocusWidget fwTrial = FocusWidget.cast(this.resource.getValue(4));
		FocusWidget fwFull = FocusWidget.cast(this.resource.getValue(5));
		int slot = this.items.selectedIndex;
		boolean slotHasFlag = false;
		Menu items = null;
		FocusWidget innerItem = null;
		if (hasFlag2(slot))
		{
			slotHasFlag = true;
			items = (Menu) this.items.itemAt(slot).childAt(0);
			int i = items.selectedIndex;
			innerItem = items.itemAt(i);
		}
		// When menu 3 is empty the result stays false.
		if (!slotHasFlag && id != 0 && (id == -57 || id == fwTrial.pivot || id == fwFull.pivot))
		{
			Menu mn = Menu.asMenu(this.resource.getValue(3));
			if (mn.itemCount() > 0)
			{
				FocusWidget selItem = mn.itemAt(mn.selectedIndex);
				result = super.checkAvailable(selItem.pivot);
			}
		}
		else if (slotHasFlag && id != 0 && (id == -57 || id == innerItem.pivot))
		{
			int i = items.selectedIndex;
			ShortText icon = this.state3.getNameAt(slot, i);
			// The entry's address, if present, is extended by buildUrl and passed to appendName;
			// trialActive reflects whether it exists only for the duration of the status check.
			inst.trialActive = (icon != null);
			if (icon != null)
			{
				inst.appendName(buildUrl(icon));
				innerItem.pivot = (short) inst.checkFullStatus();
			}
			else
			{
				innerItem.pivot = (short) inst.checkFullStatus();
			}
			inst.trialActive = false;
			// An empty sub-menu leaves the result false.
			if (items.itemCount() > 0)
			{
				result = super.checkAvailable(innerItem.pivot);
			}
		}
		else
		{
			result = super.checkAvailable(id);
		}
		return result;
	}

	/**
	 * Returns true whenever a row is selected (index not -1). A flagged slot also makes its
	 * current sub-entry the row's owner and enables the left soft key only when checkFullStatus is
	 * non-zero.
	 */
	@Override
	public final boolean handleEvent(FocusWidget widget, int event)
	{
		int slot = this.items.selectedIndex;
		if (slot != (-1))
		{
			// Only an event coming from the selected row widget itself opens it, with action -127.
			if (widget == this.items.itemAt(slot))
			{
				pickAction(slot, -127, event);
			}
			if (hasFlag2(slot))
			{
				FocusWidget fw = this.items.itemAt(slot);
				Menu lk = (Menu) fw.childAt(0);
				int i = lk.selectedIndex;
				FocusWidget current = lk.itemAt(i);
				fw.owner = current;
				AudioManager inst = AudioManager.current();
				i = lk.selectedIndex;
				ShortText icon = this.state3.getNameAt(slot, i);
				inst.trialActive = (icon != null);
				int l10 = inst.checkFullStatus();
				inst.trialActive = false;
				this.leftSoftKey.setEnabledAnim(l10 != 0);
				if (this.log != null)
				{
					this.log.handleEvent(lk, -111, 0);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A flagged slot hides action menu 3 and the scroller and opens its sub-menu; a plain slot
	 * shows both and fills the detail panel.
	 */
	private void pickAction(int slot, int action, int value)
	{
		boolean present = hasFlag2(slot);
		if (present)
		{
			setEnabled(false);
			applyChoice(slot, action, value);
		}
		else
		{
			setEnabled(true);
			showChoice(slot);
		}
	}

	/**
	 * Selects the first sub-entry and makes it the row's owner before dispatching the action to
	 * it. The stage group and log then move to this sub-menu, and the guide label (entry 7) shows
	 * the slot's extra text in upper case.
	 */
	private void applyChoice(int slot, int action, int value)
	{
		layoutRow(this.items, slot);
		FocusWidget rt = this.items.itemAt(slot);
		Menu subMenu = (Menu) rt.childAt(0);
		FocusWidget firstItem = subMenu.itemAt(0);
		rt.owner = firstItem;
		subMenu.selectIndex(0, false);
		EntityDispatcher.dispatchEntity(this, firstItem, action, value);
		this.stage.setParent(subMenu.target);
		this.log.bind(subMenu);
		MessageView guide = MessageView.from(this.resource.getValue(7));
		ShortText uc = this.state3.getExtra(slot);
		uc.toUpperCase();
		guide.setText(uc);
	}

	/**
	 * Fills the detail panel (title in entry 11, hint in 10, subtitle in 12, guide text from 9
	 * into 7), restarts the scroller, and rebuilds action menu 3 from widgets 4 and 5 according to
	 * the trial and demo status checks.
	 */
	private void showChoice(int slot)
	{
		StreamReader l = this.resource;
		int index = slot;
		Menu row = this.items;
		int i = index;
		layoutRow(row, i);
		int controller = 11;
		FocusWidget lb = FocusWidget.cast(l.getValue(controller));
		controller = 0;
		MessageView l4 = (MessageView) lb.childAt(controller);
		i = slot;
		ShortText l6 = this.state3.getTitle(i);
		l6.toUpperCase();
		l4.setText(l6);
		index = 0;
		l4.setSize(l4.getLineWidth(index), l4.height);
		// The title is shrunk to its first line's width and centred in the panel: a panel 240 wide
		// and a title 100 wide give x 70.
		l4.setPosition((short) ((lb.width - l4.width) / 2), l4.y);
		index = 10;
		MessageView l5 = ResourceAccess.getMessageView(l, index);
		l6 = new ShortText(this.state3.getHint(slot));
		l6.toUpperCase();
		l5.setText(l6);
		this.window.reset();
		// The wrap point is half the title width left of centerX; centerX 120 and width 100 give
		// 70.
		this.window.wrapX = (short) (this.centerX - (l4.getLineWidth(0) / 2));
		this.window.start();
		if (this.window.active)
		{
			MovingPlatform mov = this.window;
			mov.update();
		}
		index = 12;
		MessageView l8 = MessageView.from(l.getValue(index));
		i = slot;
		l6 = this.state3.getSubtitle(i);
		l6.toUpperCase();
		l8.setText(l6);
		int controller2 = 3;
		Menu l3 = Menu.asMenu(l.getValue(controller2));
		FocusWidget lb2 = FocusWidget.cast(l.getValue(4));
		FocusWidget figure = FocusWidget.cast(l.getValue(5));
		index = 7;
		MessageView guide = MessageView.from(l.getValue(index));
		index = 9;
		l6 = ShortText.cast(l.getValue(index));
		guide.setText(l6);
		AudioManager lc = AudioManager.current();
		// For each of widgets 4 and 5 that is visible, the first item of menu 3 is removed before
		// the menu is refilled below.
		boolean has4 = lb2.visible;
		if (has4)
		{
			ItemLayout.removeItem(l3, 0);
		}
		boolean has6 = figure.visible;
		if (has6)
		{
			ItemLayout.removeItem(l3, 0);
		}
		i = slot;
		l6 = this.state3.getIcon(i);
		// trialActive is true only while an icon address exists; that address, with ctx and lng
		// added, goes to appendName before checkTrialStatus.
		lc.trialActive = (l6 != null);
		int n2;
		if (l6 != null) 
		{
			lc.appendName(buildUrl(l6));
			n2 = lc.checkTrialStatus();
			lb2.pivot = (short) n2;
		}
		else 
		{
			n2 = lc.checkTrialStatus();
			lb2.pivot = (short) n2;
		}
		lc.trialActive = false;
		// Position for the second entry: after the first one if it was added
		int pos = 0;
		// A non-zero trial status puts widget 4 at the front.
		if (n2 != 0) 
		{
			pos = 1;
			ItemLayout.insertItem(l3, lb2, 0);
		}
		i = slot;
		l6 = this.state3.getPreview(i);
		lc.fullActive = (l6 != null);
		if (l6 != null) 
		{
			lc.appendStore(buildUrl(l6));
			index = lc.checkDemoStatus();
			figure.pivot = (short) index;
		} 
		else 
		{
			index = lc.checkDemoStatus();
			figure.pivot = (short) index;
		}
		lc.fullActive = false;
		// A non-zero demo status inserts widget 5 at pos, so with both statuses non-zero the order
		// is widget 4 then widget 5.
		if (index != 0) 
		{
			ItemLayout.insertItem(l3, figure, pos);
		}
		// If menu 3 has any item, the first one becomes the row's owner and is selected, and the
		// left soft key is enabled; otherwise the key is disabled.
		int count = l3.itemCount();
		if (count > 0) 
		{
			index = 0;
			lb2 = l3.itemAt(index);
			FocusWidget fw7 = this.items.itemAt(slot);
			fw7.owner = lb2;
			l3.selectIndex(index, false);
			this.leftSoftKey.setEnabledAnim(true);
		} 
		else 
		{
			this.leftSoftKey.setEnabledAnim(false);
		}
	}

	@Override
	public final boolean canOpen()
	{
		return true;
	}

	@Override
	public final boolean canClose()
	{
		return true;
	}
	
	/**
	 * Shows or hides action menu 3 and the scroller together, changing visibility only when it
	 * differs, and moves the selection back to the first item when the menu is not empty.
	 */
	private void setEnabled(boolean b)
	{
		Menu items = Menu.asMenu(this.resource.getValue(3));
		if (items.visible != b)
		{
			items.setVisible(b);
		}
		if (window.visible != b)
		{
			window.setVisible(b);
		}
		if (items.itemCount() > 0)
		{
			items.selectIndex(0, false);
		}
	}
	/**
	 * A plain row after the first takes the template's pivot and parent, with menu 3 as its owner.
	 */
	private static void copyBlock(FocusWidget src, FocusWidget dst, Menu parent)
	{
		dst.pivot = src.pivot;
		dst.owner = parent;
		dst.setParent(src.parent);
	}

	/**
	 * Child indexes 0, 1 and 2 depend on buildLayout attaching swatch, scroller and sprite group
	 * in that order; geometry and colours come from the first entry, and the label settings come
	 * from panel2.
	 */
	private void copyPanel(FocusWidget src, FocusWidget dst)
	{
		dst.setBounds(src.x, src.y, src.width, src.height);
		dst.setParent(src.parent);
		dst.pivot = src.pivot;
		dst.setEnabled(true);
		ColorSprite pv = (ColorSprite) dst.childAt(0);
		ColorSprite pv2 = (ColorSprite) src.childAt(0);
		pv.setBounds(pv2.x, pv2.y, pv2.width, pv2.height);
		pv.setColors(pv2.palette);
		MovingPlatform mov = (MovingPlatform) dst.childAt(1);
		MessageView l = (MessageView) mov.childAt(0);
		l.setBounds(this.panel2.x, this.panel2.y, this.panel2.width, this.panel2.height);
		l.setAlign(this.panel2.align);
		l.setLayout(this.panel2.layout);
		ShortText uc = new ShortText(this.panel2.text);
		uc.toUpperCase();
		l.setText(uc);
		DisplayGroup root = (DisplayGroup) dst.childAt(2);
		DisplayGroup root2 = (DisplayGroup) src.childAt(2);
		root.setBounds(root2.x, root2.y, root2.width, root2.height);
	}

	// Builds the list rows; flagged slots get a scrolling sub-menu, the others a single sprite
	private void buildLayout()
	{
		// The detail panel is moved into the scroller so that its first child scrolls, and centerX
		// records that child's x.
		FocusWidget fw = FocusWidget.cast(this.resource.getValue(11));
		Body l = fw.childAt(0);
		this.window.setup(l, fw, 30, 0, 600, 0);
		this.window.setParent(this.root);
		fw.setParent(this.window);
		this.centerX = l.x;
		// Copies the label of the first entry of sub-menu 17 into panel2, which serves as the
		// template for added entries.
		FocusWidget p2 = FocusWidget.cast(this.resource.getValue(17));
		Menu l2 = (Menu) p2.childAt(0);
		fw = l2.itemAt(0);
		MessageView label = (MessageView) fw.childAt(1);
		this.panel2.setBounds(label.x, label.y, label.width, label.height);
		this.panel2.setAlign(label.align);
		this.panel2.setLayout(label.layout);
		ShortText uc = new ShortText(label.text);
		uc.toUpperCase();
		this.panel2.setText(uc);
		// index counts rows inserted into items, plainCount counts plain rows, and idx counts
		// resource sub-menu rows used, up to maxCol from int 13.
		Menu items = this.items;
		int idx = 0;
		int plainCount = 0;
		int index = 0;
		int maxCol = this.resource.getInt(13);
		Menu items3 = Menu.asMenu(this.resource.getValue(3));
		int total = getSlotCount();
		items.setCapacity(total);
		for (int i = 0; i < total; i++) 
		{
			boolean grouped = hasFlag2(i);
			if (!grouped) 
			{
				fw = FocusWidget.cast(this.resource.getValue(16));
				SpriteItem spr = new SpriteItem();
				spr.setFrame(state3.getImage(i));
				FocusWidget bn;
				// The first plain row reuses resource widget 16 itself; later ones are new widgets
				// that copy its pivot and parent.
				if (plainCount == 0) 
				{
					bn = fw;
					spr.setParent(fw);
					fw.setBounds(spr.x, spr.y, spr.width, spr.height);
				} 
				else 
				{
					bn = new FocusWidget();
					bn.setEnabled(true);
					spr.setParent(bn);
					copyBlock(fw, bn, items3);
				}
				bn.setBounds(spr.x, spr.y, spr.width, spr.height);
				plainCount++;
				ItemLayout.insertItem(items, bn, index++);
			} 
			else 
			{
				// Flagged slots beyond maxCol get no row.
				if (idx < maxCol && hasFlag2(i)) 
				{
					p2 = FocusWidget.cast(this.resource.getValue(17 + idx));
					l2 = (Menu) p2.childAt(0);
					// count5 starts at the table's entry count and drops by one for each entry
					// skipped for an empty label.
					int count5 = getCount(i);
					l2.setCapacity(count5);
					FocusWidget ie0 = l2.itemAt(0);
					short x = 0;
					short y = 0;
					short w = 0;
					short h = 0;
					for (int j = 0; j < getCount(i); j++) 
					{
						SpriteItem spr;
						MessageView l3;
						FocusWidget bn2;
						MovingPlatform wnd;
						// The first entry reuses the resource's own entry, and its label moves
						// into a new scroller whose clip box root2 lies to the right of the sprite
						// group.
						if (j == 0) 
						{
							bn2 = l2.itemAt(0);
							l3 = (MessageView) bn2.childAt(1);
							DisplayGroup root = (DisplayGroup) bn2.childAt(2);
							spr = new SpriteItem();
							spr.setParent(root);
							this.stage = DisplayGroup.fromObject(this.resource.getValue(6));
							DisplayGroup root2 = new DisplayGroup();
							// Clip box example: entry x 0 and width 200, sprite group x 10 and
							// width 30, stage 20 wide give x 44 and w 200 - 30 - 4 - 20 - 20 =
							// 126.
							x = (short) (root.x + root.width + 4);
							w = (short) (bn2.width - root.width - 4 - (2 * (root.x - bn2.x)) - this.stage.width);
							y = bn2.y;
							h = bn2.height;
							root2.setBounds(x, y, w, h);
							wnd = new MovingPlatform();
							wnd.setup(l3, root2, 25, 0, 600, 0);
							l3.setParent(wnd);
							// The sprite group is detached and re-added after the scroller so that
							// the scroller ends up at child 1 and the group at child 2, which is
							// where dispose and copyPanel look for them.
							root.setParent(null);
							wnd.setParent(bn2);
							root.setParent(bn2);
						} 
						else 
						{
							// Later entries are built in the same child order and reuse the clip
							// box computed for the first entry, which always runs first.
							bn2 = new FocusWidget();
							l3 = new MessageView();
							DisplayGroup root = new DisplayGroup();
							spr = new SpriteItem();
							wnd = new MovingPlatform();
							ColorSprite swatch = new ColorSprite();
							swatch.setParent(bn2);
							l3.setParent(wnd);
							wnd.setParent(bn2);
							root.setParent(bn2);
							spr.setParent(root);
							copyPanel(ie0, bn2);
							DisplayGroup root2 = new DisplayGroup();
							root2.setBounds(x, y, w, h);
							wnd.setup(l3, root2, 25, 0, 600, 0);
							// The insert position is j minus the entries already dropped: with 4
							// entries and one dropped, j 2 goes in at 1.
							ItemLayout.insertItem(l2, bn2, j + count5 - getCount(i));
						}
						ShortText l4 = state3.getLabelAt(i, j);
						// An entry with a null or empty label is removed from the same position it
						// was placed at, including the resource's first entry.
						if (l4 == null || l4.length() == 0) 
						{
							ItemLayout.removeItem(l2, j + count5 - getCount(i));
							count5--;
						} 
						else 
						{
							l4.toUpperCase();
							l3.setText(l4);
							l3.setSize(l3.getLineWidth(0), l3.height);
							spr.setFrame(state3.getFrame(i, j));
							wnd.start();
						}
					}
					// The sub-menu is trimmed to the kept entries, and the row is added only if
					// any remain, though idx still advances.
					l2.setCapacity(count5);
					l2.count = count5;
					ScreenHelper.applyAt(l2, 0, 0);
					idx++;
					if (count5 > 0) 
					{
						ItemLayout.insertItem(items, p2, index);
						index++;
					}
				}
			}
		}
		// When at least one grouped row was built, stage and log are attached to the sub-menu of
		// entry 17.
		if (idx > 0) 
		{
			FocusWidget fw2 = FocusWidget.cast(this.resource.getValue(17));
			Menu l5 = (Menu) fw2.childAt(0);
			this.stage.setParent(l5.target);
			this.log.setup(l5, this.stage);
		}
		// The list count is set to the rows actually inserted, and the previously selected index
		// is then laid out and reselected.
		this.items.count = index;
		this.items.setCapacity(index);
		ScreenHelper.applyAt(items3, 0, 0);
		ListLayout.layoutMenuDetailed(this.items, this.selectedIndex, false, false);
		this.items.selectIndex(this.selectedIndex, false);
	}

	/**
	 * The table is created empty here and filled by loadResource.
	 */
	public BattleScene(int pageId, int groupId)
	{
		super(pageId, groupId);
		this.state3 = new DataTable();
	}
}
