package oracle.help.web.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.bali.share.util.IntegerUtils;

/**
 * UserState keeps state that is specific to a user (session). This includes: 1. user's navigator states 2. user's
 * selected navigator per navigator set 3. user's currently selected navigator set 4. user's global state 5. current
 * locale 6. current group
 */
public class UserState
{
	public static final String GROUP_NONE = "--OHW-INTERNAL-GROUP-NONE";

	/**
	 * Returns the state map for the given navigator set and state index, creating missing entries as needed.
	 * 
	 * @param sNavSetId the navigator set id
	 * @param iState the state index
	 * @return the state map; the first state if iState is out of range
	 */
	public Map getNavigatorState(String sNavSetId, int iState)
	{
		// Per navigator set, a list of state maps indexed by state number, grown on demand.
		List states = (List)_navigatorStates.get(sNavSetId);

		if (states == null)
		{
			// Capacity is at least 1 even for a negative iState, so index 0 always exists for the
			// fallback below.
			states = new ArrayList(Math.max(iState, 0)+1);

			_navigatorStates.put(sNavSetId,states);
		}

		// Fills any missing slots with empty maps, up to and including iState. For example, iState
		// 2 on an empty list adds three maps. A negative iState is treated as 0.
		while (states.size() < Math.max(iState, 0)+1)
		{
			states.add(new HashMap());
		}

		// After the fill this is false only for a negative iState, which falls through to state 0.
		if (iState < states.size() && iState >= 0)
		{
			return (Map)states.get(iState);
		}

		// return the first state as a safe bet
		return (Map)states.get(0);
	}

	public Locale getStateLocale()
	{
		return _stateLocale;
	}

	public String getStateGroup()
	{
		// A null group is reported as the GROUP_NONE sentinel, so callers never see null here;
		// setStateGroup(null) resets to it.
		if (_group == null)
		{
			return GROUP_NONE;
		}
		else
		{
			return _group;
		}
	}

	public void setStateLocale(Locale l)
	{
		_stateLocale = l;
	}

	public void setStateGroup(String s)
	{
		_group = s;
	}

	public int getSelectedNavigatorForNavSet(String navSetId)
	{
		Object o = _selectedNavigatorForNavSet.get(navSetId);

		if (o != null)
		{
			return ((Integer)o).intValue();
		}
		else        // magic value for the first navigator in a nav set
		{
			// Set ids with no stored selection default to index 0.
			return 0;
		}
	}

	public void setSelectedNavigatorForNavSet(String navSetId, int navId)
	{
		// Values are stored as Integer objects because getSelectedNavigatorForNavSet casts them
		// back to Integer.
		_selectedNavigatorForNavSet.put(navSetId,IntegerUtils.getInteger(navId));
	}

	/**
	 * Returns the selected navigator id for the current navSet
	 */
    public int getSelectedNavigatorId()
    {
        // If no nav set has been selected, this looks up a null key in the HashMap and so returns
        // 0 unless a selection was stored under null.
        return getSelectedNavigatorForNavSet(getSelectedNavSetId());
    }

	public String getSelectedNavSetId()
	{
		return _selectedNavSetId;
	}

	public void setSelectedNavSetId(String s)
	{
		_selectedNavSetId = s;
	}

	public Map getGlobalState()
	{
		return _globalState;
	}

	//
	// raw state maps
	//

	protected Map getNavigatorStatesMap()
	{
		return _navigatorStates;
	}

	/**
	 * These raw setters replace the whole map, and the stored objects must keep the types the
	 * getters cast to: a List of Maps per set id here, and an Integer per set id for the selected
	 * navigator.
	 */
	protected void setNavigatorStatesMap(Map m)
	{
		_navigatorStates = m;
	}

	protected Map getNavigatorForNavSetMap()
	{
		return _selectedNavigatorForNavSet;
	}

	protected void setNavigatorForNavSetMap(Map m)
	{
		_selectedNavigatorForNavSet = m;
	}

	protected void setGlobalState(Map m)
	{
		_globalState = m;
	}

	//
	// private state
	//

	private Locale _stateLocale;
	private String _group;
	private String _selectedNavSetId;
	private Map _selectedNavigatorForNavSet = new HashMap();
	private Map _navigatorStates = new HashMap();
	private Map _globalState = new HashMap();
}
