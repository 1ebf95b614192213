/*
 * Orders intercept records by the date string held in their company field, parsed with
 * BlockDao.dateTimeFormat.
 */
package com.cloud.intecept.firewall.service;

import com.cloud.intecept.history.InterceptRecord;

import java.text.ParseException;
import java.util.Comparator;

public final class DateComparator implements Comparator<InterceptRecord> {
    // newest record first
    private static int compareDates(InterceptRecord p1, InterceptRecord p2) {
    	int result = 0;
    	try {
			// signum keeps the long difference within -1..1 before it becomes an int, so a gap of,
			// say, 5,000,000,000 ms cannot overflow and flip the order.
			result = Long.signum(
					BlockDao.dateTimeFormat.parse(p2.getCompany()).getTime() -
					BlockDao.dateTimeFormat.parse(p1.getCompany()).getTime()
			);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return result;
    }

    @Override
    public final int compare(final InterceptRecord p1, final InterceptRecord p2) {
        return compareDates(p1, p2);
    }
}
