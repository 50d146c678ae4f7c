/*
 * A view model that holds the ScheduleRecord it is built with.
 */
package com.dalnelix.shhdfc

import app.data.reminders.ScheduleRecord

class MORESHHB(private val record: ScheduleRecord) : BaseViewModel()
