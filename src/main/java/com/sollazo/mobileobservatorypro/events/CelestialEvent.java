package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

/**
 * Class that stores information about a celestial event.
 */
public abstract class CelestialEvent implements Parcelable
{
	/**
	 * Bodies are not parcelled; only their ids are. After unparcelling both are null until
	 * restoreBodies runs.
	 */
	CelestialObject primaryBody;
	String primaryBodyId;

	CelestialObject secondaryBody;
	String secondaryBodyId;

	double amount;
	DatePosition moment;
	DatePosition start;
	DatePosition end;
	private String title;
	DatePosition current;
	String notes;
	private int order;
	Context context;
	private int eventType;
	/**
	 * Defaults to true; subclasses clear it when no suitable night instant is found.
	 */
	boolean observable = true;
	boolean flagged = false;

	CelestialEvent()
	{
	}
	
	CelestialEvent(Context context, int eventType, DatePosition pMoment, double pAmount, CelestialObject t)
	{
		this.context = context;
		// moment, current, start and end are separate copies so later changes to one do not alter
		// the others or the caller's object.
		this.moment = pMoment.copy();
		this.amount = pAmount;
		this.primaryBody = t;
		// Null bodies are allowed here; their id then stays null.
		if(primaryBody != null)
			this.primaryBodyId = primaryBody.getIdentifier();
		this.current = pMoment.copy();
		this.start = pMoment.copy();
		this.end = pMoment.copy();
		this.eventType = eventType;
	}

	CelestialEvent(Context context, int eventType, DatePosition pMoment, double pAmount, CelestialObject t1, CelestialObject t2)
	{
		this.context = context;
		this.moment = pMoment.copy();
		this.amount = pAmount;
		this.primaryBody = t1;
		this.secondaryBody = t2;
		if(primaryBody != null)
			this.primaryBodyId = primaryBody.getIdentifier();
		if(secondaryBody != null)
			this.secondaryBodyId = secondaryBody.getIdentifier();
		this.current = pMoment.copy();
		this.start = pMoment.copy();
		this.end = pMoment.copy();
		this.eventType = eventType;
	}

	/**
	 * Read order must match writeToParcel exactly; a change to one must be mirrored in the other.
	 * context and bodies stay null here.
	 */
	protected CelestialEvent(Parcel in)
	{
		moment = in.readParcelable(DatePosition.class.getClassLoader());
		current = in.readParcelable(DatePosition.class.getClassLoader());
		start = in.readParcelable(DatePosition.class.getClassLoader());
		end = in.readParcelable(DatePosition.class.getClassLoader());
		amount = in.readDouble();
		title = in.readString();
		notes = in.readString();
		order = in.readInt();
		this.primaryBodyId = in.readString();
		this.secondaryBodyId = in.readString();
		observable = in.readByte() != 0;
		flagged = in.readByte() != 0;
		this.eventType = in.readInt();
	}

	public String getNotificationTitle()
	{
		return getTitle();
	}

	public ObjectLabel getSummary()
	{
		String extraInfo = getExtraInfo();
		DatePosition pos = getMoment();
		SkyTimeFormatter stf = SkyTimeFormatter.getInstance(context, pos);
		if(extraInfo.isEmpty())
			return new ObjectLabel(Html.fromHtml(stf.formatShortTime(pos.getDateTime()) + "<br>" + getTitle()));
		else
			return new ObjectLabel(Html.fromHtml(stf.formatShortTime(pos.getDateTime()) + "<br>" + getTitle() + " (" + extraInfo + ")"));
	}

	public int getIconResource()
	{
		// Category 1 bodies have a date-dependent icon order, so moment is passed in; others use a
		// fixed order.
		if(primaryBody.getCategory() == 1)
			return primaryBody.getOrderFor(moment);
		return primaryBody.getOrder();
	}

	public int getSecondaryIconResource()
	{
		if(secondaryBody != null)
		{
			if(secondaryBody.getCategory() == 1)
				return secondaryBody.getOrderFor(moment);
			return secondaryBody.getOrder();
		}
		else
			return getIconResource();
	}

	public View getView()
	{
		return createView();
	}

	/**
	 * Sets the icons for this celestial event.
	 * @param aIcon1 To which primary image view icon.
	 * @param aIcon2 To which secondary image view icon.
	 */
	public void setIcons(ImageView aIcon1, ImageView aIcon2)
	{
		aIcon1.setImageResource(primaryBody.getStringIdFor(moment, context));
		// Assumes a secondary body; single-body subclasses override this so the null secondary is
		// never dereferenced.
		aIcon2.setImageResource(secondaryBody.getStringIdFor(moment, context));
	}

	public CelestialObject getEarlierBody()
	{
		if(secondaryBody == null)
			return primaryBody;
		else
		{
			// Equal magnitudes pick the primary body here, while getLaterBody picks the secondary,
			// so the two never return the same body when both exist.
			if(primaryBody.getMagnitude() <= secondaryBody.getMagnitude())
				return primaryBody;
			else
				return secondaryBody;
		}
	}
	
	public CharSequence getText2()
	{		
		// Any exception while building the view, including a failed cast, yields empty text
		// instead of propagating.
		try
		{
			TextView tv = (TextView) createView();
			return tv.getText();			
		}
		catch (Exception e)
		{
			return "";
		}
	}

	protected abstract View createView();

	public DatePosition getStart()
	{
		return start;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Gets the event end date.
	 * @return The event end date.
	 * @see #getStart()
	 */
	public DatePosition getEnd()
	{
		return end;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Gets the short label of this event.
	 * @return The event label.
	 */
	public String getLabel()
	{
		return getTitle();
	}

	public CelestialObject getPrimaryBody()
	{
		return primaryBody;
	}

	public DatePosition getMoment()
	{
		// Returns a copy so callers cannot shift the event's stored moment.
		return moment.copy();
	}
	
	public DatePosition getCurrent()
	{
		return current.copy();
	}

	public ObjectLabel describeAt(Context context, DatePosition pos)
	{
		String extraInfo = getExtraInfo();
		if(extraInfo.isEmpty())
			return new ObjectLabel(Html.fromHtml(getDayLabel(pos) + " " + getNotificationTitle()));
		else
			return new ObjectLabel(Html.fromHtml(getDayLabel(pos) + " " + getNotificationTitle() + " (" + extraInfo + ")"));
	}

	public abstract String getTitle();

	public int getEventType()
	{
		return eventType;
	}

	public double getAmount()
	{
		return amount;
	}

	public CelestialObject getLaterBody()
	{
		if(secondaryBody == null)
			return primaryBody;
		else
		{
			if(primaryBody.getMagnitude() > secondaryBody.getMagnitude())
				return primaryBody;
			else
				return secondaryBody;
		}
	}

	public boolean isObservable()
	{
		return observable;
	}

	public double getTime()
	{
		return moment.getJulianDay();
	}

	public ObjectLabel getHeader()
	{
		SkyTimeFormatter stf = SkyTimeFormatter.getInstance(context, moment);
		String date = stf.formatWeekdayDate(moment.getDateTime());

		return new ObjectLabel(Html.fromHtml("" + date));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(moment, flags);
		dest.writeParcelable(current, flags);
		dest.writeParcelable(start, flags);
		dest.writeParcelable(end, flags);
		dest.writeDouble(amount);
		dest.writeString(title);
		dest.writeString(notes);
		dest.writeInt(order);
		// Only identifiers are written; null is written when a body is absent so the reader stays
		// aligned.
		if(primaryBody != null)
			dest.writeString(primaryBody.getIdentifier());
		else
			dest.writeString(null);
		if(secondaryBody != null)
			dest.writeString(secondaryBody.getIdentifier());
		else
			dest.writeString(null);
		// Booleans are written as single bytes, read back as nonzero meaning true.
		dest.writeByte((byte) (observable ? 1 : 0));
		dest.writeByte((byte) (flagged ? 1 : 0));
		dest.writeInt(eventType);
	}

	/**
	 * Returns event time, prefixed with 'today' if the event falls on the
	 * same day as the given position, otherwise with 'tomorrow'.
	 * @param pos The reference position.
	 * @return The labelled event time.
	 */
	ObjectLabel getDayLabel(DatePosition pos)
	{
		// Uses getMoment so subclasses that override it, such as evening elongation, label their
		// own instant.
		DatePosition eventTime = getMoment();
		SkyTimeFormatter stf = SkyTimeFormatter.getInstance(context, eventTime);
		DatePosition localNow = pos.copy();
		localNow.loadLocalDate(context);

		String day;
		// Any day other than the same one, including past days, is labelled as tomorrow.
		if(eventTime.isSameDayAndLocation(localNow))
			day = context.getString(R.string.Today);
		else
			day = context.getString(R.string.TomorrowText);
		return new ObjectLabel(Html.fromHtml(day + " " + stf.formatShortTime(eventTime.getDateTime())));
	}

	/**
	 * This method can be used to return extra details about the event. It is
	 * appended in parentheses to the event summary and description.
	 * @return The extra details String.
	 */
	String getExtraInfo()
	{
		//Subclasses can override
		return "";
	}

	/**
	 * Gets a more detailed description of the current event.
	 * @return The description.
	 */
	String getDetails()
	{
		return "";
	}
	
	void updateMoment(DatePosition pos)
	{
		current = pos.copy();
		// When the new position equals start, start and end are replaced by the same object as
		// current, so later changes to one show in all three.
		if(pos.equals(start))
		{
			start = current;
			end = start;
		}		
	}

	/**
	 * Reinstantiates primary and secondary bodies held by this event. It is
	 * essential this method is called for parcelable objects.
	 * @param context Context needed to load celestial objects.
	 * @return This event.
	 */
	public CelestialEvent restoreBodies(Context context)
	{
		this.context = context;
		// Bodies are rebuilt for moment; a null id is passed on as is, so the result for a missing
		// secondary depends on ObjectFactory.
		primaryBody = ObjectFactory.createFromId(context, primaryBodyId, moment);
		secondaryBody = ObjectFactory.createFromId(context, secondaryBodyId, moment);
		return this;
	}
}
