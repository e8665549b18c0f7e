// Stands in for Firebase's Component (one entry a registrar hands out).
package components

interface ComponentInstance
