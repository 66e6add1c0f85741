/*
 * Adapts the web service data models to the domain interfaces Content.History, Content.Interaction
 * and Channels.Channel. Each mapTo returns an anonymous view whose accessors call the wrapped
 * model's getters on every access instead of reading values once at mapping time. Later changes to
 * the model therefore show through the view. HistoryMapper builds its interaction list through
 * InteractionMapper.
 */
package com.melvitra.customerportal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.NotImplementedError;

/**
 * Only a holder for the nested mappers; the private constructor prevents instances.
 */
class Mappers {

    private Mappers(){}

    /**
     * Wraps a ContentActionModel; data() returns whatever getData returns, without wrapping it,
     * and sticky may be null since it is a Boolean.
     */
    static class InteractionMapper implements EntityMapper<ContentActionModel, Content.Interaction> {

        @Override
        public Content.Interaction mapTo(final ContentActionModel data) {
            // The parameter is final because the anonymous class captures it and reads it in every
            // accessor.
            return new Content.Interaction() {
                @Override
                public String name() {
                    return data.getName();
                }

                @Override
                public String action() {
                    return data.getAction();
                }

                @Override
                public Boolean sticky() {
                    return data.getSticky();
                }

                @Override
                public Map<String, String> data() {
                    return data.getData();
                }

                @Override
                public String toString() {
                    // Built from the accessors, so it shows the model's values at the time
                    // toString is called.
                    return "Interaction name: " + name()
                            + ", action: " + action()
                            + ", sticky: " + sticky()
                            + ", data: " + data();
                }
            };

        }

        @Override
        public ContentActionModel mapFrom(Content.Interaction domainModel) {
            return null;
        }
    }

    /**
     * Wraps a ContentModel; every accessor forwards to a getter except interactions, which is
     * mapped.
     */
    static class HistoryMapper implements EntityMapper<ContentModel, Content.History> {

        @Override
        public Content.History mapTo(final ContentModel data) {
           return  new Content.History() {

               @Override
               public String title() {
                   return data.getTitle();
               }

               @Override
               public String text() {
                   return data.getText();
               }

               @Override
               public String language() {
                   return data.getLanguage();
               }

               @Override
               public HashMap<String, String> additional() {
                   return data.getAdditional();
               }

               @Override
               public String iconUrl() {
                   return data.getIconUrl();
               }

               @Override
               public String imageUrl() {
                   return data.getImageUrl();
               }

               @Override
               public List<Content.Interaction> interactions() {
                   // A new InteractionMapper maps the model's list on each call, so each call
                   // builds a new list of interaction views instead of returning a stored one.
                   return new InteractionMapper().map(data.getInteraction());
               }

               @Override
               public String creationDate() {
                   return data.getCreationDate();
               }

               @Override
               public String toString() {
                   // Leaves out icon, image and creation date, and calling interactions() here
                   // maps the list again.
                   return "History title:" + title()
                           +", text:" + text()
                           + ", language: " +language()
                           + ", additional: " +additional()
                           + ", interactions: " +interactions();
               }
           };
        }

        @Override
        public ContentModel mapFrom(Content.History domainModel) {
            throw new NotImplementedError("mapFromDomainModel not implemented for " + domainModel);
        }
    }

    static class ChannelMapper implements EntityMapper<ChannelBody, Channels.Channel> {

        @Override
        public Channels.Channel mapTo(final ChannelBody data) {
            // The channel name is the body's channel field, and enabled may be null since it is a
            // Boolean.
            return new Channels.Channel() {

                @Override
                public String name() {
                    return data.getChannel();
                }

                @Override
                public Boolean enabled() {
                    return data.getEnabled();
                }

                @Override
                public String toString() {
                    return "Channel: " + name() + ": " + enabled();
                }
            };
        }

        @Override
        public ChannelBody mapFrom(Channels.Channel domainModel) {
            throw new NotImplementedError("mapFromDomainModel not implemented for " + domainModel);
        }
    }
}
