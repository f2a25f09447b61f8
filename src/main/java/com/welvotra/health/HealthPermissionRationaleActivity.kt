/*
 * Shows a scrollable, plain-text screen explaining which daily health figures Trajectoire reads
 * and how they are used. The text view is built in code and placed inside a scroll view, without
 * any layout resource.
 */
package com.welvotra.health

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.ScrollView
import android.widget.TextView

/**
 * Activité affichée par Health Connect pour expliquer à l'utilisateur
 * l'usage que fait Trajectoire des données de santé.
 */
class HealthPermissionRationaleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Converts 24 dp to pixels and truncates, so a density of 2.75 gives 66 px of padding on
        // every side.
        val padding = (24 * resources.displayMetrics.density).toInt()

        val message = TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.START
            textSize = 18f
            text = (
                "Données Health Connect dans Trajectoire\n\n" +
                    "Trajectoire peut lire le nombre de pas, les calories actives et les " +
                    "calories totales de votre journée pour les enregistrer dans votre suivi.\n\n" +
                    "Ces données ne sont lues qu\u2019après votre autorisation. Elles sont " +
                    "synchronisées avec le serveur que vous avez configuré pour Trajectoire, " +
                    "uniquement afin de tenir votre journal personnel à jour.\n\n" +
                    "Trajectoire ne vend ni ne partage vos données de santé avec des annonceurs."
            )
        }

        // The scroll view lets the long explanation scroll when 18sp text does not fit on short or
        // landscape screens.
        setContentView(ScrollView(this).apply { addView(message) })
    }
}
