/**
 * Keeps a license state with trial and full flags and maps them to the status codes that the three
 * check methods return, 0 meaning no error. licenseState starts at 0, and only setLicenseState
 * raises it. It does so only when the MG_PRODUCTS property is present and DataTable.hasItems(12)
 * holds. The text fields are plain holders set by the append methods.
 */
public final class AudioManager {

	public static AudioManager current() {
		return AppContext.instance().getPlayfield();
	}

	public final boolean isLicensed() {
		if (licenseState != 0)
			return true;
		return false;
	}

	public final int checkTrialStatus() {
		int error = 0;
		if (isLicensed()) {
			if (hasLicenseStatus() && trialEnabled()) {
				MenuHelper.getSharedSet();
				if (MenuHelper.isLocked())
					error = -51;
				else
					error = -53;
			}
		}
		return error;
	}

	public final int checkDemoStatus() {
		int error = 0;
		// Example: licenseState 1 fails hasLicenseStatus and is not 2, so the result is -46, while
		// an unlicensed state returns 0.
		if (isLicensed())
			if (hasLicenseStatus() && fullEnabled()) {
				MenuHelper.getSharedSet();
				if (MenuHelper.isLocked())
					error = -52;
				else
					error = -54;
			} else if (licenseState == 2)
				error = 0;
			else
				error = -46;
		return error;
	}

	public final int checkFullStatus() {
		int error = 0;
		if (isLicensed())
			if (hasLicenseStatus() && trialEnabled()) {
				MenuHelper.getSharedSet();
				if (MenuHelper.isLocked())
					error = -51;
				else
					error = -53;
			} else if (licenseState == 2)
				error = 0;
			else
				error = -46;
		return error;
	}

	public final void initLicense() {
		setLicenseState(new ServerConfig().detectMode());
	}

	private boolean trialEnabled() {
		boolean enabled = trialActive;
		// A fullDays value of 2 turns the trial off even when trialActive is set, and fullEnabled
		// mirrors this with trialDays.
		if (fullDays == 2)
			enabled = false;
		return enabled;
	}

	public final void appendName(ShortText name) {
		nameText.set(name);
	}

	private boolean fullEnabled() {
		boolean enabled = fullActive;
		if (trialDays == 2)
			enabled = false;
		return enabled;
	}

	public final void appendStore(ShortText store) {
		storeText.set(store);
	}

	public final void appendTitleKey(int key) {
		// Keys other than 0, 1 and 2 leave titleText unchanged.
		switch (key) {
		default:
			break;

		case 2:
			titleText.set(TextUtil2.toBuffer("end"));
			break;

		case 1:
			titleText.set(TextUtil2.toBuffer("hlf"));
			break;

		case 0:
			titleText.set(TextUtil2.toBuffer("mnu"));
			break;
		}
	}

	public AudioManager() {
		licenseState = 0;
		nameText = new ShortText();
		storeText = new ShortText();
		titleText = new ShortText();
	}

	public final void applyLicenseCode(int code) {
		switch (code) {
		// The default branch only resets to 0, so codes above 3 or below 0 are ignored, and codes
		// 1 to 3 still need to pass the property check in setLicenseState.
		default:
			if (code == 0)
				licenseState = code;
			break;

		case 1:
		case 2:
		case 3:
			if (licenseState != code)
				setLicenseState(code);
			break;
		}
	}

	public final void setFullDays(int val) {
		// Values outside 0 to 2 are ignored, and the field keeps its old value.
		switch (val) {
		case 0:
		case 1:
		case 2:
			fullDays = val;
			break;
		}
	}

	public final void setTrialDays(int val) {
		switch (val) {
		case 0:
		case 1:
		case 2:
			trialDays = val;
			break;
		}
	}

	private static boolean alwaysTrue() {
		return true;
	}

	private boolean hasLicenseStatus() {
		if (alwaysTrue() && (licenseState == 2 || licenseState == 3))
			return true;
		return false;
	}

	private void setLicenseState(int i) {
		if (i != 0) {
			ShortText mgProps = new ShortText(AppHost
					.getAppPropertyText(TextUtil2
							.toBuffer("MG_PRODUCTS")));
			if (hasMgProducts(mgProps) && DataTable.hasItems(12))
				licenseState = i;
		}
	}

	private static boolean hasMgProducts(ShortText mgProducts) {
		return AppHost.isPropertyPresent(mgProducts);
	}

	public int licenseState;
	public ShortText nameText;
	public ShortText storeText;
	public ShortText titleText;
	public boolean trialActive;
	public boolean fullActive;
	public int trialDays;
	public int fullDays;
}
