package com.belranix.vyrtrack

import com.belranix.vyrtrack.model.service.FleetService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    @Test
    fun getFleetListsTheAccountsFleetsWithTheirDeviceCounts() {
        login("demo")
        val fleets = outcome { FleetService().getFleet(context, it) }.result!!
        assertEquals(listOf("F1 Reparto 2", "F2 Gerencia 1"), fleets.map { "${it.id} ${it.desc} ${it.deviceCount}" })
    }
}
