package com.briridor.common.repository.impl

import com.briridor.common.data.RegistrySetting
import kotlinx.coroutines.flow.FlowCollector

/**
 * When we collect from registry flow it returns a list of RegistrySettings, we
 * cache these as a map of key to value.
 */
internal class RegistryCollector(private val repository: SettingsRepositoryImpl): FlowCollector<List<RegistrySetting>> {
    override suspend fun emit(registryList: List<RegistrySetting>) {
        // Emissions that arrive before the registry is loaded are dropped, not queued.
        if (!repository.registryLoaded) {
            return
        }
        // If a key appears twice, the later entry wins.
        val updatedRegistry = registryList.map { it.key to it.value }.toMap().toMutableMap()
        val map = repository.cachedRegistry
        val observers = synchronized(map) {
            // The cache is replaced, not merged. Keys missing from the new list disappear, and an
            // empty list empties the cache. Readers locking the same map never see the swap half
            // done.
            repository.cachedRegistry.clear()
            repository.cachedRegistry.putAll(updatedRegistry)
            repository.registryObservers.toList()
        }
        // if we cache new values we must notify any delegates that may be using the values.
        // Observers run after the map lock is released, so one that takes its own lock cannot
        // deadlock with a thread that holds that lock and reads the registry.
        for (observer in observers) {
            observer.invoke()
        }
    }
}
