/*
 * Mini player panel that reflects and controls the stream in RadioService. The service instance
 * lives in the static streamService, which is set when the bind made in onCreateView connects,
 * cleared on disconnect, and read by other screens such as PartidaActivity. While the fragment is
 * started it is registered on the default EventBus and receives playback status strings in
 * onEvent; these adjust the button, the status text and the radio details. onResume rebuilds the
 * same state by polling getStatus. Clicks play or pause, share, toggle the favourite or open
 * RadioActivity.
 */
package net.alnotec.acheradios;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Locale;

import net.alnotec.acheradios.player.PlaybackStatus;
import net.alnotec.acheradios.player.RadioService;
import net.alnotec.acheradios.util.Favoritas;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * Static and shared across every PlayerFragment and with other classes; null until a bind
     * connects. onClick, createShareIntent and update dereference it without checking, so they
     * require it to be set.
     */
    public static RadioService streamService;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * pt-BR locale, so ratings print with a decimal comma.
     */
    Locale brasil = new Locale("pt", "BR");

    ImageButton playerButton;
    TextView playerRadioNome;
    TextView playerRadioDetalhes;
    TextView playerRadioNota;
    ImageView playerRadioNotaIcone;
    NetworkImageView playerRadioLogo;
    TextView playerStatus;
    ImageButton playerShare;
    ImageButton playerFavorita;
    ConstraintLayout abrir_radio;

    /**
     * Publishes the binder's service into the static field; the cast requires RadioService's
     * binder to be a RadioService.RadioBinder.
     */
    private final ServiceConnection streamConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            RadioService.RadioBinder binder = (RadioService.RadioBinder) service;
            streamService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            streamService = null;
        }
    };

    /**
     * Syncs the favourite button with the stored favourites by checking whether the Favoritas list
     * contains the current radio. The content description doubles as the favourite state: onClick
     * compares it with R.string.action_favotira to decide between saving and removing, so both
     * places must use the same pair of strings. Does nothing while no service is bound.
     */
    public void isFavorita(){
        Log.i("isFavorita", "CHAMOU FORA");
        if(streamService != null){
            Log.i("isFavorita", "CHAMOU");
            if(Favoritas.favoritas(getActivity().getApplicationContext()).contains(streamService.getRadio())){
                playerFavorita.setImageResource(R.drawable.ic_favorite_black_48dp);
                playerFavorita.setContentDescription(getString(R.string.favorita_remove));
            } else {
                playerFavorita.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                playerFavorita.setContentDescription(getString(R.string.action_favotira));
            }
        }

    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public PlayerFragment() {

    }

    @Override
    public void onResume() {
        // The views were assigned in onCreateView, which runs before onResume. The button is
        // re-enabled here, since a LOADING event may have disabled it while the fragment was
        // stopped.
        if(streamService != null) {
            int status;
            String playBackStatus = streamService.getStatus();

            Log.i("PlayerOnResume", playBackStatus);

            playerButton.setEnabled(true);

            // First step maps the status string to a number, e.g. PlaybackStatus.LOADING to 3;
            // any unrecognised string maps to -1.
            switch(playBackStatus) {
                case PlaybackStatus.IDLE:
                    status = 0;
                    break;
                case PlaybackStatus.PAUSED:
                    status = 1;
                    break;
                case PlaybackStatus.STOPPED:
                    status = 2;
                    break;
                case PlaybackStatus.LOADING:
                    status = 3;
                    break;
                case PlaybackStatus.PLAYING:
                    status = 4;
                    break;
                default:
                    status = -1;
                    break;
            }

            // Second step sets text and icon: 3 only switches the icon to pause and leaves the
            // text as it was, and -1 shows the buffering text with a play icon.
            switch (status) {
                case 1:
                    playerStatus.setText(R.string.status_stopped);
                    playerButton.setImageResource(R.drawable.ic_ar_play);
                    break;
                case 2:
                    playerStatus.setText(R.string.status_stopped);
                    playerButton.setImageResource(R.drawable.ic_ar_play);
                    break;
                case 4:
                    playerStatus.setText(R.string.status_playing);
                    playerButton.setImageResource(R.drawable.ic_ar_pause);
                    break;
                case 3:
                    playerButton.setImageResource(R.drawable.ic_ar_pause);
                    break;
                case 0:
                    playerStatus.setText(R.string.status_stopped);
                    playerButton.setImageResource(R.drawable.ic_ar_play);
                    break;
                default:
                    playerStatus.setText(R.string.status_buffering);
                    playerButton.setImageResource(R.drawable.ic_ar_play);
                    break;
            }

            update();
        }

        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);

        // Flags 0 means the bind never creates the service; it connects only if RadioService was
        // already started, for example by PartidaActivity's startService. Any exception is
        // swallowed, and streamService keeps its current value.
        try {
            Intent playerIntent = new Intent(getActivity(), RadioService.class);
            getActivity().bindService(playerIntent, streamConnection, 0);
        } catch (Exception e) {
        }

        // With no service the panel is hidden, and the hosting activity shows it again in its
        // onResume once streamService is set. Because the connection arrives asynchronously, this
        // check only sees a service that an earlier bind already stored in the static field.
        if (streamService == null) {
            FragmentTransaction tf = getActivity().getSupportFragmentManager().beginTransaction();
            tf.hide(this);
            tf.commit();
        }

        playerButton = rootView.findViewById(R.id.playerButton);
        playerRadioNome = rootView.findViewById(R.id.playerRadioNome);
        playerRadioDetalhes = rootView.findViewById(R.id.playerRadioDetalhes);
        playerRadioNota = rootView.findViewById(R.id.playerRadioNota);
        playerRadioNotaIcone = rootView.findViewById(R.id.playerRadioNotaIcone);
        playerRadioLogo = rootView.findViewById(R.id.playerRadioLogo);
        playerStatus = rootView.findViewById(R.id.playerStatus);
        playerRadioLogo.setDefaultImageResId(R.drawable.radio_logo_placeholder);
        playerRadioLogo.setErrorImageResId(R.drawable.radio_logo_placeholder);
        playerShare = rootView.findViewById(R.id.playerShare);
        playerFavorita = rootView.findViewById(R.id.playerFavorita);
        abrir_radio = rootView.findViewById(R.id.abrir_radio);


        // Inside RadioActivity, matched by its simple class name, the panel is not clickable;
        // elsewhere a tap reaches onClick and opens RadioActivity.
        if (getActivity().getClass().getSimpleName().equals("RadioActivity")) {
            abrir_radio.setClickable(false);
        } else {
            abrir_radio.setOnClickListener(this);
        }

        playerButton.setOnClickListener(this);
        playerShare.setOnClickListener(this);
        playerFavorita.setOnClickListener(this);

        return rootView;
    }

    /**
     * Releases the bind made in onCreateView; streamService keeps the service, which runs on as
     * long as it was started.
     */
    @Override
    public void onDestroyView() {
        try {
            getActivity().unbindService(streamConnection);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * Registration spans onStart to onStop, so status events are received only while the fragment
     * is started; onResume catches up by polling.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Share text holds the radio's name and its slug appended as a path to the site address; a
     * bound service is required.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "Ouvindo " + streamService.getRadio().getNome() + " pelo Ache Rádios. " +
                        "https://radios.example/" + streamService.getRadio().getSlug() + "/");

        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.abrir_radio:
                Intent radioIntent = new Intent(this.getActivity(), RadioActivity.class);
                radioIntent.putExtra("radio", streamService.getRadio());
                startActivity(radioIntent);
                break;
            case R.id.playerButton:
                // The icon is swapped at once; later status events from the service overwrite it.
                if (!streamService.isPlaying()) {
                    streamService.play();
                    playerButton.setImageResource(R.drawable.ic_ar_pause);
                } else {
                    streamService.pause();
                    playerButton.setImageResource(R.drawable.ic_ar_play);
                }
                break;
            case R.id.playerShare:
                startActivity(Intent.createChooser(createShareIntent(), getString(R.string.action_share)));
                break;
            case R.id.playerFavorita:
                // Decides by the content description set in isFavorita or by the previous click:
                // the "add" description saves the radio and anything else removes it. Each branch
                // flips the icon and the description and shows a toast.
                if(playerFavorita.getContentDescription().toString().equals(getString(R.string.action_favotira))){
                    Favoritas.salvarFavorita(getActivity().getApplicationContext(), streamService.getRadio());
                    playerFavorita.setImageResource(R.drawable.ic_favorite_black_48dp);
                    playerFavorita.setContentDescription(getString(R.string.favorita_remove));
                    Toast.makeText(getActivity(), R.string.favorita_salva, Toast.LENGTH_SHORT).show();
                } else {
                    Favoritas.removerFavorita(getActivity().getApplicationContext(), streamService.getRadio());
                    playerFavorita.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                    playerFavorita.setContentDescription(getString(R.string.action_favotira));
                    Toast.makeText(getActivity(), R.string.favorita_removida, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Receives playback status strings posted on the EventBus. LOADING disables the button, while
     * PLAYING, PAUSED, STOPPED and ERROR re-enable it; IDLE and READY leave it as it is. READY
     * also refreshes the radio details through update.
     */
    @Subscribe
    public void onEvent(String event) {
        Log.i("favoritasssss", event);
        switch(event) {
            case PlaybackStatus.READY:
                Log.i("teste", "passouuuu");
                playerButton.setImageResource(R.drawable.ic_ar_pause);
                playerStatus.setText(R.string.status_buffering);
                update();
                break;
            case PlaybackStatus.LOADING:
                playerStatus.setText(R.string.status_buffering);
                playerButton.setEnabled(false);
                break;
            case PlaybackStatus.PLAYING:
                playerButton.setEnabled(true);
                playerStatus.setText(R.string.status_playing);
                break;
            case PlaybackStatus.PAUSED:
                playerButton.setEnabled(true);
                playerStatus.setText(R.string.status_stopped);
                break;
            case PlaybackStatus.STOPPED:
                playerButton.setEnabled(true);
                playerStatus.setText(R.string.status_stopped);
                break;
            case PlaybackStatus.IDLE:
                playerStatus.setText(R.string.status_stopped);
                break;
            case PlaybackStatus.ERROR:
                playerButton.setEnabled(true);
                break;
        }

        // Runs for every event, including ones no case matches, and sets the final icon: pause
        // only for PLAYING and play otherwise, so the pause icon set for READY ends up as play.
        playerButton.setImageResource(event.equals(PlaybackStatus.PLAYING) ? R.drawable.ic_ar_pause : R.drawable.ic_ar_play);
    }

    /**
     * Fills name, details, rating and logo from the service's current radio, then refreshes the
     * favourite button.
     */
    private void update() {
        playerRadioNome.setText(streamService.getRadio().getNome());
        playerRadioDetalhes.setText(streamService.getRadio().getDetalhes());

        // A null rating changes nothing. Zero hides the rating text and its icon; any other value
        // shows them again and prints with one decimal, e.g. 3.5 becomes "3,5".
        if (streamService.getRadio().getNota() != null) {
            if (streamService.getRadio().getNota() != 0) {
                playerRadioNota.setText(String.format(brasil, "%.1f", streamService.getRadio().getNota()));
                playerRadioNota.setVisibility(View.VISIBLE);
                playerRadioNotaIcone.setVisibility(View.VISIBLE);
            } else {
                playerRadioNota.setVisibility(View.GONE);
                playerRadioNotaIcone.setVisibility(View.GONE);
            }
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // The logo request is skipped when the value is the text "null", which org.json's
        // getString returns for a JSON null; the placeholder then stays.
        if(!streamService.getRadio().getLogomarca().equals("null")){
            Log.i("favoritasssss", streamService.getRadio().getLogomarca());
            playerRadioLogo.setImageUrl(streamService.getRadio().getLogomarca(), imageLoader);
        }

        isFavorita();

    }
}
